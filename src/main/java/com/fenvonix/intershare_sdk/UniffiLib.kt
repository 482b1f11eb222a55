/*
 * Declares, through JNA, each native entry point of the InterShareSDK library used from Kotlin. It
 * covers object lifecycles (constructor, clone, free), the ConnectionRequest, InternalDiscovery
 * and InternalNearbyServer methods, two free functions, callback vtable setup, RustBuffer memory,
 * a per-type Rust future protocol, and version and checksum queries. INSTANCE loads the library
 * once. It then runs the version check, the checksum check and eight callback registrations, in
 * that order, before handing the interface out. Most calls end with a UniffiRustCallStatus that
 * the native side fills with the outcome. Native objects travel as Pointers, structured values as
 * RustBuffers, and several delegate or implementation arguments as Long handles.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

// JNA binding to the native InterShareSDK library; loaded lazily on first use.
internal interface UniffiLib : Library {
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first accesses load the library and
         * run the block once. If any step throws, the exception reaches that caller and no value
         * is stored. The next access then starts the whole sequence again, including the load.
         */
        internal val INSTANCE: UniffiLib by lazy {
            // JNA binds each method of this interface to the native symbol of the same name and
            // cannot check argument or return types. Every declaration below must therefore match
            // the native export exactly, because a wrong type corrupts the call instead of failing
            // cleanly. A missing library makes Native.load throw here.
            Native.load<UniffiLib>(findLibraryName("InterShareSDK"), UniffiLib::class.java)
                .also {
                    // Both checks run on the freshly loaded library before any register call, so
                    // if either throws, no callback table is registered and INSTANCE stays unset.
                    uniffiCheckContractApiVersion(it)
                    uniffiCheckApiChecksums(it)
                    // Each of the eight register calls pairs with one init_callback_vtable
                    // declaration further down. A throw part-way leaves the earlier registrations
                    // done, while the next access repeats all of them.
                    uniffiCallbackInterfaceBleDiscoveryImplementationDelegate.register(it)
                    uniffiCallbackInterfaceBleServerImplementationDelegate.register(it)
                    uniffiCallbackInterfaceDeviceListUpdateDelegate.register(it)
                    uniffiCallbackInterfaceL2CapDelegate.register(it)
                    uniffiCallbackInterfaceNativeStreamDelegate.register(it)
                    uniffiCallbackInterfaceNearbyConnectionDelegate.register(it)
                    uniffiCallbackInterfaceReceiveProgressDelegate.register(it)
                    uniffiCallbackInterfaceSendProgressDelegate.register(it)
                }
        }
        /**
         * This is a separate lazy, so creating the cleaner neither loads the native library nor
         * runs the checks above.
         */
        internal val CLEANER : UniffiCleaner by lazy {
            UniffiCleaner.create()
        }
    }

    /**
     * Returns another pointer to the same native ConnectionRequest for the caller to own. Every
     * pointer from a clone or constructor needs exactly one matching free, and ptr must not be
     * used after its free.
     */
    fun uniffi_intershare_sdk_ffi_fn_clone_connectionrequest(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus,
    ): Pointer

    /**
     * Releases one ownership of ptr. Calling it twice for one clone or constructor result, or
     * using ptr afterwards, touches freed native memory.
     */
    fun uniffi_intershare_sdk_ffi_fn_free_connectionrequest(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    /**
     * Like the other RustBuffer.ByValue results, the returned buffer holds a serialized value that
     * the caller reads and then releases with ffi_intershare_sdk_ffi_rustbuffer_free. Failures are
     * reported through uniffi_out_err.
     */
    fun uniffi_intershare_sdk_ffi_fn_method_connectionrequest_accept(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    fun uniffi_intershare_sdk_ffi_fn_method_connectionrequest_cancel(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    fun uniffi_intershare_sdk_ffi_fn_method_connectionrequest_decline(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    fun uniffi_intershare_sdk_ffi_fn_method_connectionrequest_get_clipboard_intent(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    fun uniffi_intershare_sdk_ffi_fn_method_connectionrequest_get_file_transfer_intent(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    fun uniffi_intershare_sdk_ffi_fn_method_connectionrequest_get_intent_type(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    fun uniffi_intershare_sdk_ffi_fn_method_connectionrequest_get_sender(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * delegate is passed as a Long handle here, whereas internaldiscovery_new,
     * internalnearbyserver_new and send_files receive their delegates inside a RustBuffer.
     */
    fun uniffi_intershare_sdk_ffi_fn_method_connectionrequest_set_progress_delegate(`ptr`: Pointer,`delegate`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    fun uniffi_intershare_sdk_ffi_fn_clone_internaldiscovery(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus,
    ): Pointer

    fun uniffi_intershare_sdk_ffi_fn_free_internaldiscovery(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    /**
     * As a constructor it takes no object pointer, receives the delegate serialized in a
     * RustBuffer, and returns a new owned pointer that needs one free_internaldiscovery call.
     */
    fun uniffi_intershare_sdk_ffi_fn_constructor_internaldiscovery_new(`delegate`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): Pointer

    fun uniffi_intershare_sdk_ffi_fn_method_internaldiscovery_add_ble_implementation(`ptr`: Pointer,`implementation`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    fun uniffi_intershare_sdk_ffi_fn_method_internaldiscovery_get_devices(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * Both data and bleUuid cross as serialized RustBuffers, and the call returns nothing beyond
     * the status.
     */
    fun uniffi_intershare_sdk_ffi_fn_method_internaldiscovery_parse_discovery_message(`ptr`: Pointer,`data`: RustBuffer.ByValue,`bleUuid`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    /**
     * Unlike internalnearbyserver_start, this start is a plain call with a status, not a Long
     * handle.
     */
    fun uniffi_intershare_sdk_ffi_fn_method_internaldiscovery_start(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    fun uniffi_intershare_sdk_ffi_fn_method_internaldiscovery_stop(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    fun uniffi_intershare_sdk_ffi_fn_clone_internalnearbyserver(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus,
    ): Pointer

    fun uniffi_intershare_sdk_ffi_fn_free_internalnearbyserver(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    /**
     * All four arguments arrive as serialized RustBuffers. The result is an owned pointer released
     * with free_internalnearbyserver.
     */
    fun uniffi_intershare_sdk_ffi_fn_constructor_internalnearbyserver_new(`myDevice`: RustBuffer.ByValue,`fileStorage`: RustBuffer.ByValue,`delegate`: RustBuffer.ByValue,`tmpDir`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): Pointer

    fun uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_add_ble_implementation(`ptr`: Pointer,`bleImplementation`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    fun uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_add_l2_cap_client(`ptr`: Pointer,`delegate`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    fun uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_change_device(`ptr`: Pointer,`newDevice`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    /**
     * There is no uniffi_out_err here. The Long result has the handle form accepted by the
     * ffi_intershare_sdk_ffi_rust_future_* functions below, and any error surfaces from the
     * matching complete call instead.
     */
    fun uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_get_advertisement_data(`ptr`: Pointer,
    ): Long

    fun uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_get_current_ip(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    fun uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_get_device_name(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * connectionId comes as a serialized RustBuffer, while nativeStream is a Long handle.
     */
    fun uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_handle_incoming_ble_connection(`ptr`: Pointer,`connectionId`: RustBuffer.ByValue,`nativeStream`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    fun uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_handle_incoming_connection(`ptr`: Pointer,`nativeStreamHandle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    /**
     * This is another handle-returning call without a status, as are get_advertisement_data,
     * send_files and start.
     */
    fun uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_restart_server(`ptr`: Pointer,
    ): Long

    /**
     * receiver, filePaths and progressDelegate all cross as RustBuffers, so this progress delegate
     * is serialized rather than passed as a Long handle.
     */
    fun uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_send_files(`ptr`: Pointer,`receiver`: RustBuffer.ByValue,`filePaths`: RustBuffer.ByValue,`progressDelegate`: RustBuffer.ByValue,
    ): Long

    fun uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_set_ble_connection_details(`ptr`: Pointer,`bleDetails`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    fun uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_set_tcp_details(`ptr`: Pointer,`tcpDetails`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    fun uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_start(`ptr`: Pointer,
    ): Long

    fun uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_stop(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    /**
     * Free functions take no object pointer, only the status.
     */
    fun uniffi_intershare_sdk_ffi_fn_func_get_ble_discovery_characteristic_uuid(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    fun uniffi_intershare_sdk_ffi_fn_func_get_ble_service_uuid(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * Takes the matching UniffiVTableCallbackInterface structure and has no status parameter, so a
     * failure cannot be reported back through this call.
     */
    fun uniffi_intershare_sdk_ffi_fn_init_callback_vtable_blediscoveryimplementationdelegate(`vtable`: UniffiVTableCallbackInterfaceBleDiscoveryImplementationDelegate,
    ): Unit

    fun uniffi_intershare_sdk_ffi_fn_init_callback_vtable_bleserverimplementationdelegate(`vtable`: UniffiVTableCallbackInterfaceBleServerImplementationDelegate,
    ): Unit

    fun uniffi_intershare_sdk_ffi_fn_init_callback_vtable_devicelistupdatedelegate(`vtable`: UniffiVTableCallbackInterfaceDeviceListUpdateDelegate,
    ): Unit

    fun uniffi_intershare_sdk_ffi_fn_init_callback_vtable_l2capdelegate(`vtable`: UniffiVTableCallbackInterfaceL2CapDelegate,
    ): Unit

    fun uniffi_intershare_sdk_ffi_fn_init_callback_vtable_nativestreamdelegate(`vtable`: UniffiVTableCallbackInterfaceNativeStreamDelegate,
    ): Unit

    fun uniffi_intershare_sdk_ffi_fn_init_callback_vtable_nearbyconnectiondelegate(`vtable`: UniffiVTableCallbackInterfaceNearbyConnectionDelegate,
    ): Unit

    fun uniffi_intershare_sdk_ffi_fn_init_callback_vtable_receiveprogressdelegate(`vtable`: UniffiVTableCallbackInterfaceReceiveProgressDelegate,
    ): Unit

    fun uniffi_intershare_sdk_ffi_fn_init_callback_vtable_sendprogressdelegate(`vtable`: UniffiVTableCallbackInterfaceSendProgressDelegate,
    ): Unit

    /**
     * size is an Int, so one allocation cannot exceed Int.MAX_VALUE (2147483647) bytes. The result
     * must later be released with rustbuffer_free.
     */
    fun ffi_intershare_sdk_ffi_rustbuffer_alloc(`size`: Int,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * Turns ForeignBytes into a RustBuffer passed by value, and the result needs rustbuffer_free
     * like any other buffer.
     */
    fun ffi_intershare_sdk_ffi_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * The buffer is passed by value, so only its struct fields are needed to free it. Its data
     * must not be read after this call.
     */
    fun ffi_intershare_sdk_ffi_rustbuffer_free(`buf`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    /**
     * The returned buffer, with room for additional more bytes, replaces buf. Keep using, and
     * later free, only the result.
     */
    fun ffi_intershare_sdk_ffi_rustbuffer_reserve(`buf`: RustBuffer.ByValue,`additional`: Int,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    /**
     * The rust_future functions come in families, one per result type, each with poll, cancel,
     * free and complete. The usual order for a handle is to poll with a callback until it reports
     * ready, then call complete to read the result and status, then call free exactly once.
     * callbackData is handed back to the callback so it can match the wait.
     */
    fun ffi_intershare_sdk_ffi_rust_future_poll_u8(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    /**
     * Cancel does not release anything, so the handle still needs its free call afterwards.
     */
    fun ffi_intershare_sdk_ffi_rust_future_cancel_u8(`handle`: Long,
    ): Unit

    /**
     * After free the handle is gone, and poll, cancel or complete on it would use released native
     * state.
     */
    fun ffi_intershare_sdk_ffi_rust_future_free_u8(`handle`: Long,
    ): Unit

    /**
     * Unsigned native results reuse Kotlin's signed types of the same width. For example, a u8 of
     * 200 arrives as the Byte -56, and 200 is recovered with toUByte() or "and 0xFF".
     */
    fun ffi_intershare_sdk_ffi_rust_future_complete_u8(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Byte

    fun ffi_intershare_sdk_ffi_rust_future_poll_i8(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_cancel_i8(`handle`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_free_i8(`handle`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_complete_i8(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Byte

    fun ffi_intershare_sdk_ffi_rust_future_poll_u16(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_cancel_u16(`handle`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_free_u16(`handle`: Long,
    ): Unit

    /**
     * u16 and i16 both come back as Short, so a u16 of 65535 reads as -1.
     */
    fun ffi_intershare_sdk_ffi_rust_future_complete_u16(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Short

    fun ffi_intershare_sdk_ffi_rust_future_poll_i16(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_cancel_i16(`handle`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_free_i16(`handle`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_complete_i16(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Short

    fun ffi_intershare_sdk_ffi_rust_future_poll_u32(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_cancel_u32(`handle`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_free_u32(`handle`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_complete_u32(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Int

    fun ffi_intershare_sdk_ffi_rust_future_poll_i32(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_cancel_i32(`handle`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_free_i32(`handle`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_complete_i32(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Int

    fun ffi_intershare_sdk_ffi_rust_future_poll_u64(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_cancel_u64(`handle`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_free_u64(`handle`: Long,
    ): Unit

    /**
     * A u64 above Long.MAX_VALUE reads as negative; for example, 18446744073709551615 arrives as
     * -1, and toULong() restores it.
     */
    fun ffi_intershare_sdk_ffi_rust_future_complete_u64(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Long

    fun ffi_intershare_sdk_ffi_rust_future_poll_i64(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_cancel_i64(`handle`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_free_i64(`handle`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_complete_i64(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Long

    fun ffi_intershare_sdk_ffi_rust_future_poll_f32(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_cancel_f32(`handle`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_free_f32(`handle`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_complete_f32(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Float

    fun ffi_intershare_sdk_ffi_rust_future_poll_f64(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_cancel_f64(`handle`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_free_f64(`handle`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_complete_f64(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Double

    fun ffi_intershare_sdk_ffi_rust_future_poll_pointer(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_cancel_pointer(`handle`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_free_pointer(`handle`: Long,
    ): Unit

    /**
     * The pointer family yields an object pointer, which the caller then owns like a constructor
     * result.
     */
    fun ffi_intershare_sdk_ffi_rust_future_complete_pointer(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Pointer

    fun ffi_intershare_sdk_ffi_rust_future_poll_rust_buffer(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_cancel_rust_buffer(`handle`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_free_rust_buffer(`handle`: Long,
    ): Unit

    /**
     * The buffer from complete belongs to the caller and needs rustbuffer_free, separately from
     * freeing the future handle.
     */
    fun ffi_intershare_sdk_ffi_rust_future_complete_rust_buffer(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    fun ffi_intershare_sdk_ffi_rust_future_poll_void(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_cancel_void(`handle`: Long,
    ): Unit

    fun ffi_intershare_sdk_ffi_rust_future_free_void(`handle`: Long,
    ): Unit

    /**
     * complete returns nothing here but is still where uniffi_out_err reports failure, so it
     * cannot be skipped before free.
     */
    fun ffi_intershare_sdk_ffi_rust_future_complete_void(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit

    /**
     * Each checksum function takes no arguments and no status and returns one Short for a single
     * exported function, constructor or method.
     */
    fun uniffi_intershare_sdk_ffi_checksum_method_connectionrequest_accept(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_connectionrequest_cancel(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_connectionrequest_decline(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_connectionrequest_get_clipboard_intent(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_connectionrequest_get_file_transfer_intent(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_connectionrequest_get_intent_type(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_connectionrequest_get_sender(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_connectionrequest_set_progress_delegate(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_internaldiscovery_add_ble_implementation(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_internaldiscovery_get_devices(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_internaldiscovery_parse_discovery_message(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_internaldiscovery_start(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_internaldiscovery_stop(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_internalnearbyserver_add_ble_implementation(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_internalnearbyserver_add_l2_cap_client(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_internalnearbyserver_change_device(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_internalnearbyserver_get_advertisement_data(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_internalnearbyserver_get_current_ip(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_internalnearbyserver_get_device_name(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_internalnearbyserver_handle_incoming_ble_connection(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_internalnearbyserver_handle_incoming_connection(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_internalnearbyserver_restart_server(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_internalnearbyserver_send_files(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_internalnearbyserver_set_ble_connection_details(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_internalnearbyserver_set_tcp_details(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_internalnearbyserver_start(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_internalnearbyserver_stop(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_func_get_ble_discovery_characteristic_uuid(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_func_get_ble_service_uuid(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_constructor_internaldiscovery_new(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_constructor_internalnearbyserver_new(
    ): Short

    /**
     * The checksums also cover the methods of the callback interfaces registered in INSTANCE.
     */
    fun uniffi_intershare_sdk_ffi_checksum_method_blediscoveryimplementationdelegate_start_scanning(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_blediscoveryimplementationdelegate_stop_scanning(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_bleserverimplementationdelegate_start_server(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_bleserverimplementationdelegate_stop_server(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_devicelistupdatedelegate_device_added(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_devicelistupdatedelegate_device_removed(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_l2capdelegate_open_l2cap_connection(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_nativestreamdelegate_disconnect(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_nativestreamdelegate_flush(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_nativestreamdelegate_read(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_nativestreamdelegate_write(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_nearbyconnectiondelegate_received_connection_request(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_receiveprogressdelegate_progress_changed(
    ): Short

    fun uniffi_intershare_sdk_ffi_checksum_method_sendprogressdelegate_progress_changed(
    ): Short

    /**
     * Returns the native library's contract version as an Int, with no status parameter.
     */
    fun ffi_intershare_sdk_ffi_uniffi_contract_version(
    ): Int

}
