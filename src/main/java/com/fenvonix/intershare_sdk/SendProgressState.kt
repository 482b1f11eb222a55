/*
 * Lists the states of an outgoing transfer. ConnectionMediumUpdate carries the medium in use and
 * Transferring its progress, and the others are singletons compared by identity.
 */
package com.fenvonix.intershare_sdk

sealed class SendProgressState {
    object Unknown : SendProgressState()

    object Connecting : SendProgressState()

    object Requesting : SendProgressState()

    data class ConnectionMediumUpdate(val `medium`: ConnectionMedium) : SendProgressState()

    object Compressing : SendProgressState()

    /**
     * progress is the fraction sent so far, from 0 to 1.
     */
    data class Transferring(val `progress`: Double) : SendProgressState()

    object Cancelled : SendProgressState()

    object Finished : SendProgressState()

    object Declined : SendProgressState()
}
