/*
 * Hands each incoming ConnectionRequest to the app.
 */
package com.fenvonix.intershare_sdk

interface NearbyConnectionDelegate {
    fun `receivedConnectionRequest`(`request`: ConnectionRequest)
}
