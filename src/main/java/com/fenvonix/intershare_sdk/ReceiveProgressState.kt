/*
 * Lists the states of an incoming transfer. Only Receiving carries a value, and the others are
 * singletons compared by identity.
 */
package com.fenvonix.intershare_sdk

sealed class ReceiveProgressState {
    object Unknown : ReceiveProgressState()

    object Handshake : ReceiveProgressState()

    /**
     * progress is the fraction received so far, from 0 to 1.
     */
    data class Receiving(val `progress`: Double) : ReceiveProgressState()

    object Extracting : ReceiveProgressState()

    object Cancelled : ReceiveProgressState()

    object Finished : ReceiveProgressState()
}
