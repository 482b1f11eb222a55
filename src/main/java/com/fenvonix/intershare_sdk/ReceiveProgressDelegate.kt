/*
 * Receives each change in an incoming transfer's state.
 */
package com.fenvonix.intershare_sdk

interface ReceiveProgressDelegate {
    fun `progressChanged`(`progress`: ReceiveProgressState)
}
