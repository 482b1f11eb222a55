/*
 * Bridges native futures to coroutines. Each poll suspends the coroutine and passes the native
 * side a callback together with the continuation's handle in uniffiContinuationHandleMap. Once
 * ready, completeFunc's status is checked like a synchronous call before the result is lifted.
 */
package com.fenvonix.intershare_sdk

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

internal const val UNIFFI_RUST_FUTURE_POLL_READY = 0.toByte()

internal val uniffiContinuationHandleMap = UniffiHandleMap<CancellableContinuation<Byte>>()

/**
 * Drives a native future: polls until it reports ready, takes the result with completeFunc and
 * always frees the future.
 */
internal suspend fun <T, F, E : Exception> uniffiRustCallAsync(
    rustFuture: Long,
    pollFunc: (Long, UniffiRustFutureContinuationCallback, Long) -> Unit,
    completeFunc: (Long, UniffiRustCallStatus) -> F,
    freeFunc: (Long) -> Unit,
    liftFunc: (F) -> T,
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
): T {
    try {
        do {
            // Each poll stores a new continuation under a new handle. Any result other than
            // POLL_READY leads to another poll.
            val pollResult = suspendCancellableCoroutine<Byte> { continuation ->
                pollFunc(
                    rustFuture,
                    uniffiRustFutureContinuationCallback,
                    uniffiContinuationHandleMap.insert(continuation),
                )
            }
        } while (pollResult != UNIFFI_RUST_FUTURE_POLL_READY)

        return liftFunc(
            uniffiRustCallWithError(errorHandler) { status -> completeFunc(rustFuture, status) },
        )
    } finally {
        // This also runs on cancellation or a thrown error, so the native future is freed on every
        // path.
        freeFunc(rustFuture)
    }
}
