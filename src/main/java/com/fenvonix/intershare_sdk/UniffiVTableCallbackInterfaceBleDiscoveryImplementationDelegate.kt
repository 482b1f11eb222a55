/*
 * Callback table for BleDiscoveryImplementationDelegate that native code receives at registration:
 * scan start, scan stop, then the free hook.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Structure

/**
 * JNA lays fields out in this order, so it must match the native struct.
 */
@Structure.FieldOrder("startScanning", "stopScanning", "uniffiFree")
internal class UniffiVTableCallbackInterfaceBleDiscoveryImplementationDelegate(
    @JvmField internal var startScanning: UniffiCallbackInterfaceBleDiscoveryImplementationDelegateMethod0,
    @JvmField internal var stopScanning: UniffiCallbackInterfaceBleDiscoveryImplementationDelegateMethod1,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree,
) : Structure() {
}
