/*
 * Converter for L2CapDelegate callbacks; all of its behavior comes from
 * FfiConverterCallbackInterface.
 */
package com.fenvonix.intershare_sdk

object FfiConverterTypeL2CapDelegate: FfiConverterCallbackInterface<L2CapDelegate>() {}
