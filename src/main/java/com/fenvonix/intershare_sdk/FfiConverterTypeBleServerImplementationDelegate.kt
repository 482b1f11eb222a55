/*
 * Specializes the generic callback-interface converter for BleServerImplementationDelegate, adding
 * no members of its own.
 */
package com.fenvonix.intershare_sdk

object FfiConverterTypeBleServerImplementationDelegate : FfiConverterCallbackInterface<BleServerImplementationDelegate>()
