/*
 * Contract for a platform BLE scanner that discovery can start and stop.
 */
package com.fenvonix.intershare_sdk

interface BleDiscoveryImplementationDelegate {
    fun `startScanning`()

    fun `stopScanning`()
}
