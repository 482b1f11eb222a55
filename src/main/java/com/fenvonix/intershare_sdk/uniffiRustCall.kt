/*
 * Wraps every native call in a status check. A fresh status goes into the call, and afterwards any
 * code but success becomes a Kotlin exception. uniffiRustCall is the variant with no declared
 * error type. uniffiTraitInterfaceCall covers the reverse direction, reporting a Kotlin callback's
 * exception back through the status.
 */
package com.fenvonix.intershare_sdk

internal const val UNIFFI_CALL_UNEXPECTED_ERROR = 2.toByte()

/**
 * Calls a native function with a fresh status and turns a failed status into an exception: a
 * CALL_ERROR through errorHandler, a panic into InternalException.
 */
internal inline fun <U, E : Exception> uniffiRustCallWithError(
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
    callback: (UniffiRustCallStatus) -> U,
): U {
    val status = UniffiRustCallStatus()
    // The result is computed before the check and dropped when the check throws.
    val returnValue = callback(status)
    uniffiCheckCallStatus(errorHandler, status)
    return returnValue
}

internal fun <E : Exception> uniffiCheckCallStatus(
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
    status: UniffiRustCallStatus,
) {
    if (status.isSuccess()) {
        return
    } else if (status.isError()) {
        // errorHandler decodes the error buffer into the declared exception type.
        throw errorHandler.lift(status.error_buf)
    } else if (status.isPanic()) {
        // The panic message, when there is one, is a plain string.
        if (status.error_buf.len > 0) {
            // lift also frees the error buffer.
            throw InternalException(FfiConverterString.lift(status.error_buf))
        } else {
            throw InternalException("Rust panic")
        }
    } else {
        throw InternalException("Unknown rust call status: ${status.code}")
    }
}

internal inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U =
    uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)

/**
 * Runs a Kotlin callback method for the native side: its result goes to writeReturn, an exception
 * to the status as an unexpected error with its text.
 */
internal inline fun <T> uniffiTraitInterfaceCall(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
) {
    try {
        writeReturn(makeCall())
    } catch (e: Exception) {
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        callStatus.error_buf = FfiConverterString.lower(e.toString())
    }
}
