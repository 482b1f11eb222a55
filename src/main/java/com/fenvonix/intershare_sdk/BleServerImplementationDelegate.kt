/*
 * Contract for a platform BLE server that can be started and stopped.
 */
package com.fenvonix.intershare_sdk

interface BleServerImplementationDelegate {
    fun `startServer`()

    fun `stopServer`()
}
