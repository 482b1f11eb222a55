/*
 * Lets Rust code call into a Kotlin BleServerImplementationDelegate object through a table of
 * callbacks. Each callback gets a handle and looks up the Kotlin object stored under it in the
 * converter's handle map. It then runs the matching method inside uniffiTraitInterfaceCall, which
 * records the outcome in the supplied call status. The table must be handed to the library through
 * register before Rust can invoke any of these.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Pointer

internal object uniffiCallbackInterfaceBleServerImplementationDelegate {
    internal object startServer : UniffiCallbackInterfaceBleServerImplementationDelegateMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            // The handle is the key that the converter's handle map stores the delegate under.
            val uniffiObj =
                FfiConverterTypeBleServerImplementationDelegate.handleMap.get(
                    `uniffiHandle`
                )
            fun makeCall() =
                uniffiObj.startServer()

            // startServer returns Unit, so this writer ignores its input and nothing is written to
            // uniffiOutReturn.
            val writeReturn = { _: Unit -> Unit }

            uniffiTraitInterfaceCall(uniffiCallStatus, ::makeCall, writeReturn)
        }
    }
    internal object stopServer : UniffiCallbackInterfaceBleServerImplementationDelegateMethod1 {
        override fun callback(
            `uniffiHandle`: Long,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj =
                FfiConverterTypeBleServerImplementationDelegate.handleMap.get(
                    `uniffiHandle`
                )
            fun makeCall() =
                uniffiObj.stopServer()

            val writeReturn = { _: Unit -> Unit }

            uniffiTraitInterfaceCall(uniffiCallStatus, ::makeCall, writeReturn)
        }
    }
    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // After removal the map no longer holds the delegate under this handle.
            FfiConverterTypeBleServerImplementationDelegate.handleMap.remove(handle)
        }
    }

    /**
     * The callbacks are passed by position, so their order here must follow the vtable
     * constructor's parameters.
     */
    internal var vtable =
        UniffiVTableCallbackInterfaceBleServerImplementationDelegate(
            startServer,
            stopServer,
            uniffiFree,
        )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_intershare_sdk_ffi_fn_init_callback_vtable_bleserverimplementationdelegate(
            vtable
        )
    }
}
