/*
 * Lets callers release any native-backed object through one common call.
 */
package com.fenvonix.intershare_sdk

/**
 * An object holding a native resource, released by destroy().
 */
interface Disposable {
    fun destroy()
}
