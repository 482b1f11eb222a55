/*
 * Converter for SendProgressDelegate callbacks; all of its behavior comes from
 * FfiConverterCallbackInterface.
 */
package com.fenvonix.intershare_sdk

object FfiConverterTypeSendProgressDelegate: FfiConverterCallbackInterface<SendProgressDelegate>() {}
