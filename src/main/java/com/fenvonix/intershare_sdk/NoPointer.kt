package com.fenvonix.intershare_sdk

/**
 * Marker for building an object handle with no native object behind it.
 */
object NoPointer
