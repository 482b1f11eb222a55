/*
 * JNA struct of callback pointers for device list updates: one for an added device, one for a
 * removed device, and the free hook last.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Structure

@Structure.FieldOrder("deviceAdded", "deviceRemoved", "uniffiFree")
internal class UniffiVTableCallbackInterfaceDeviceListUpdateDelegate(
    @JvmField internal var deviceAdded: UniffiCallbackInterfaceDeviceListUpdateDelegateMethod0,
    @JvmField internal var deviceRemoved: UniffiCallbackInterfaceDeviceListUpdateDelegateMethod1,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree,
) : Structure() {
}
