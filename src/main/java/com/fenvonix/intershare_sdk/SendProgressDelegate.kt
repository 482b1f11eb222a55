/*
 * Receives each change in an outgoing transfer's state.
 */
package com.fenvonix.intershare_sdk

interface SendProgressDelegate {
    fun `progressChanged`(`progress`: SendProgressState)
}
