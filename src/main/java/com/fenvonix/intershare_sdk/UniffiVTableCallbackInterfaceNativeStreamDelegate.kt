/*
 * Callback table for the native stream delegate, holding write, read, flush and disconnect
 * pointers and then the free hook.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Structure

/**
 * JNA maps fields by this order, so it must stay in step with the native struct layout.
 */
@Structure.FieldOrder("write", "read", "flush", "disconnect", "uniffiFree")
internal class UniffiVTableCallbackInterfaceNativeStreamDelegate(
    @JvmField internal var write: UniffiCallbackInterfaceNativeStreamDelegateMethod0,
    @JvmField internal var read: UniffiCallbackInterfaceNativeStreamDelegateMethod1,
    @JvmField internal var flush: UniffiCallbackInterfaceNativeStreamDelegateMethod2,
    @JvmField internal var disconnect: UniffiCallbackInterfaceNativeStreamDelegateMethod3,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree,
) : Structure() {
}
