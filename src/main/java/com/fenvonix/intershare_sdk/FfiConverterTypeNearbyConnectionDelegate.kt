/*
 * Converter for NearbyConnectionDelegate callbacks; all of its behavior comes from
 * FfiConverterCallbackInterface.
 */
package com.fenvonix.intershare_sdk

object FfiConverterTypeNearbyConnectionDelegate: FfiConverterCallbackInterface<NearbyConnectionDelegate>() {}
