/*
 * JNA struct of callback pointers for the server delegate: start server, stop server, then the
 * free hook.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Structure

/**
 * Fields are laid out in this order, so it must match the native struct.
 */
@Structure.FieldOrder("startServer", "stopServer", "uniffiFree")
internal class UniffiVTableCallbackInterfaceBleServerImplementationDelegate(
    @JvmField internal var startServer: UniffiCallbackInterfaceBleServerImplementationDelegateMethod0,
    @JvmField internal var stopServer: UniffiCallbackInterfaceBleServerImplementationDelegateMethod1,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree,
) : Structure() {
}
