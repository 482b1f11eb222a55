/*
 * Each signature takes the callback object's handle first, then the method's arguments in FFI
 * form, then an out-parameter for the result and a status for reporting failure. Strings and
 * records arrive serialized in a RustBuffer.ByValue, and each interface has a single method so
 * that JNA can bind it to a native function pointer.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Callback
import com.sun.jna.Pointer
import com.sun.jna.ptr.LongByReference

// The function types of the callback vtables' slots, one per method, as the native side calls them.

internal interface UniffiCallbackInterfaceFree : Callback {
    /**
     * The native side calls this with a handle it has released.
     */
    fun callback(`handle`: Long)
}

internal interface UniffiCallbackInterfaceBleDiscoveryImplementationDelegateMethod0 : Callback {
    fun callback(`uniffiHandle`: Long, `uniffiOutReturn`: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

internal interface UniffiCallbackInterfaceBleDiscoveryImplementationDelegateMethod1 : Callback {
    fun callback(`uniffiHandle`: Long, `uniffiOutReturn`: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

internal interface UniffiCallbackInterfaceBleServerImplementationDelegateMethod0 : Callback {
    fun callback(`uniffiHandle`: Long, `uniffiOutReturn`: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

internal interface UniffiCallbackInterfaceBleServerImplementationDelegateMethod1 : Callback {
    fun callback(`uniffiHandle`: Long, `uniffiOutReturn`: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

internal interface UniffiCallbackInterfaceDeviceListUpdateDelegateMethod0 : Callback {
    /**
     * value is a serialized Device, matching DeviceListUpdateDelegate.deviceAdded.
     */
    fun callback(`uniffiHandle`: Long, `value`: RustBuffer.ByValue, `uniffiOutReturn`: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

internal interface UniffiCallbackInterfaceDeviceListUpdateDelegateMethod1 : Callback {
    /**
     * deviceId is a serialized string, matching deviceRemoved.
     */
    fun callback(`uniffiHandle`: Long, `deviceId`: RustBuffer.ByValue, `uniffiOutReturn`: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

internal interface UniffiCallbackInterfaceL2CapDelegateMethod0 : Callback {
    /**
     * psm crosses as a signed Int, although L2CapDelegate takes a UInt. Values above Int.MAX_VALUE
     * arrive negative with the same bits.
     */
    fun callback(`uniffiHandle`: Long, `connectionId`: RustBuffer.ByValue, `peripheralUuid`: RustBuffer.ByValue, `psm`: Int, `uniffiOutReturn`: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

internal interface UniffiCallbackInterfaceNativeStreamDelegateMethod0 : Callback {
    /**
     * The parameters match NativeStreamDelegate.write. Its ULong result goes back through the
     * LongByReference as a Long.
     */
    fun callback(`uniffiHandle`: Long, `data`: RustBuffer.ByValue, `uniffiOutReturn`: LongByReference, uniffiCallStatus: UniffiRustCallStatus)
}

internal interface UniffiCallbackInterfaceNativeStreamDelegateMethod1 : Callback {
    /**
     * bufferLength matches NativeStreamDelegate.read. The bytes are returned in the RustBuffer
     * structure itself, not through a plain pointer.
     */
    fun callback(`uniffiHandle`: Long, `bufferLength`: Long, `uniffiOutReturn`: RustBuffer, uniffiCallStatus: UniffiRustCallStatus)
}

internal interface UniffiCallbackInterfaceNativeStreamDelegateMethod2 : Callback {
    fun callback(`uniffiHandle`: Long, `uniffiOutReturn`: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

internal interface UniffiCallbackInterfaceNativeStreamDelegateMethod3 : Callback {
    fun callback(`uniffiHandle`: Long, `uniffiOutReturn`: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

internal interface UniffiCallbackInterfaceNearbyConnectionDelegateMethod0 : Callback {
    /**
     * The request arrives as a raw native object pointer, because ConnectionRequest is backed by a
     * counted native pointer rather than serialized.
     */
    fun callback(`uniffiHandle`: Long, `request`: Pointer, `uniffiOutReturn`: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

internal interface UniffiCallbackInterfaceReceiveProgressDelegateMethod0 : Callback {
    /**
     * progress is a serialized ReceiveProgressState.
     */
    fun callback(`uniffiHandle`: Long, `progress`: RustBuffer.ByValue, `uniffiOutReturn`: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

internal interface UniffiCallbackInterfaceSendProgressDelegateMethod0 : Callback {
    /**
     * progress is a serialized SendProgressState.
     */
    fun callback(`uniffiHandle`: Long, `progress`: RustBuffer.ByValue, `uniffiOutReturn`: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}
