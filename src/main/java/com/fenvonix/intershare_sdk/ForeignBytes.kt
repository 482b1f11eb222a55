/*
 * Defines a JNA structure holding a length and then a data pointer, in that field order. ByValue
 * passes the structure itself rather than a pointer to it.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Pointer
import com.sun.jna.Structure

/**
 * Bytes owned by Kotlin, lent to the native library for the length of one call.
 */
@Structure.FieldOrder("len", "data")
internal open class ForeignBytes : Structure() {
    @JvmField var len: Int = 0
    @JvmField var data: Pointer? = null

    class ByValue : ForeignBytes(), Structure.ByValue
}
