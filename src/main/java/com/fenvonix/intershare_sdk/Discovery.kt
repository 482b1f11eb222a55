/*
 * Wraps the native discovery and adds a BLE central manager when the object is built, so scanning
 * includes BLE. The other methods pass straight through. MainActivity calls stopScanning before
 * close.
 */
package com.fenvonix.intershare_sdk

import android.content.Context
import com.fenvonix.intershare_sdk.bluetoothLowEnergy.BLECentralManager

/**
 * What the app holds to find nearby devices: the native discovery, with BLE scanning added as its
 * BLE implementation.
 */
class Discovery(context: Context, delegate: DeviceListUpdateDelegate) {
    private val internalDiscovery = InternalDiscovery(delegate)

    init {
        internalDiscovery.addBleImplementation(BLECentralManager(context, internalDiscovery))
    }

    fun getDevices(): List<Device> = internalDiscovery.getDevices()

    fun startScanning() = internalDiscovery.start()

    fun stopScanning() = internalDiscovery.stop()

    fun close() = internalDiscovery.close()
}
