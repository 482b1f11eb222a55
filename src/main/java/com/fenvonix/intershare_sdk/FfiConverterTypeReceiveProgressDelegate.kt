/*
 * Converter for ReceiveProgressDelegate callbacks; all of its behavior comes from
 * FfiConverterCallbackInterface.
 */
package com.fenvonix.intershare_sdk

object FfiConverterTypeReceiveProgressDelegate: FfiConverterCallbackInterface<ReceiveProgressDelegate>() {}
