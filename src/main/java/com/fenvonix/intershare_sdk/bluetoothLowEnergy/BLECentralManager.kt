/*
 * Implements BLE discovery as a central. startScanning scans with a filter on the SDK's service
 * UUID. Each new peripheral in a scan result is connected over GATT, its services are discovered
 * and the discovery characteristic is read. The value goes to parseDiscoveryMessage, and the
 * connection is then dropped and closed. The shared discoveredPeripherals list decides which
 * peripherals get connected at all.
 */
package com.fenvonix.intershare_sdk.bluetoothLowEnergy

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid
import com.fenvonix.intershare_sdk.BleDiscoveryImplementationDelegate
import com.fenvonix.intershare_sdk.InternalDiscovery
import com.fenvonix.intershare_sdk.getBleDiscoveryCharacteristicUuid
import com.fenvonix.intershare_sdk.getBleServiceUuid
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Scans for devices that advertise the SDK's BLE service, reads each one's discovery message and
 * hands it to the discovery.
 */
@SuppressLint("MissingPermission")
class BLECentralManager(
    private val context: Context,
    private val internalDiscovery: InternalDiscovery,
) : BleDiscoveryImplementationDelegate {
    companion object {
        // Peripherals seen while scanning, kept for L2CAPClientManager to connect to (it reads the
        // list from other threads; BluetoothDevice equality is by address).
        val discoveredPeripherals = CopyOnWriteArrayList<BluetoothDevice>()
    }

    /**
     * The scanner is looked up on every use and is null when there is no adapter or no scanner. In
     * that case, start and stop do nothing.
     */
    private val scanner
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter?.bluetoothLeScanner

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Service discovery is the next step, and its result arrives in
                // onServicesDiscovered.
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A failed connection lets a later scan result try again.
                if (status != BluetoothGatt.GATT_SUCCESS) discoveredPeripherals.remove(gatt.device)
                // Closing releases the GATT client. A peripheral that disconnected with
                // GATT_SUCCESS, as after a read, stays listed and is not connected again.
                gatt.close()
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            val characteristic = gatt.getService(UUID.fromString(getBleServiceUuid()))
                ?.getCharacteristic(UUID.fromString(getBleDiscoveryCharacteristicUuid()))
            // A missing service or characteristic, or a read that cannot start, ends the
            // connection at once, which leads to the close above.
            if (characteristic == null || !gatt.readCharacteristic(characteristic)) {
                gatt.disconnect()
            }
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The peripheral's address is what reaches parseDiscoveryMessage as bleUuid.
                internalDiscovery.parseDiscoveryMessage(value, gatt.device.address)
            }
            // The connection is dropped whether or not the read succeeded.
            gatt.disconnect()
        }

        // Before API 33 only this variant is called.
        @Deprecated("Deprecated in Java")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // A null value is passed on as an empty array.
            @Suppress("DEPRECATION")
            onCharacteristicRead(gatt, characteristic, characteristic.value ?: byteArrayOf(), status)
        }
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Scan results repeat; each peripheral's message is read once.
            if (discoveredPeripherals.addIfAbsent(result.device)) {
                // autoConnect false makes a direct connection attempt, and TRANSPORT_LE keeps
                // dual-mode devices on LE.
                result.device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
            }
        }
    }

    override fun startScanning() {
        // Only advertisements carrying the service UUID reach scanCallback, and the scan uses
        // default settings.
        val filter = ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(getBleServiceUuid())).build()
        scanner?.startScan(listOf(filter), ScanSettings.Builder().build(), scanCallback)
    }

    override fun stopScanning() {
        // Stopping needs the same callback object that started the scan.
        scanner?.stopScan(scanCallback)
    }
}
