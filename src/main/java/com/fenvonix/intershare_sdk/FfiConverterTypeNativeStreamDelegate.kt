/*
 * Converter for NativeStreamDelegate callbacks; all of its behavior comes from
 * FfiConverterCallbackInterface.
 */
package com.fenvonix.intershare_sdk

object FfiConverterTypeNativeStreamDelegate: FfiConverterCallbackInterface<NativeStreamDelegate>() {}
