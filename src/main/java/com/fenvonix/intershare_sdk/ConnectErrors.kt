/*
 * Lists the ways sendFiles can fail as one sealed exception type, so callers can catch it once or
 * match each case. Three variants carry native error text and expose it as message, as in
 * "error=timeout". The other variants carry nothing. The companion turns a native error buffer
 * into the matching variant when a call reports an error.
 */
package com.fenvonix.intershare_sdk

/**
 * Why sendFiles failed.
 */
sealed class ConnectErrors : kotlin.Exception() {
    class Unreachable : ConnectErrors()

    class NoFilesProvided : ConnectErrors()

    class FailedToGetConnectionDetails : ConnectErrors()

    class Declined : ConnectErrors()

    class FailedToGetTcpDetails : ConnectErrors()

    class FailedToGetSocketAddress : ConnectErrors()

    class FailedToOpenTcpStream : ConnectErrors()

    class FailedToEncryptStream(val `error`: String) : ConnectErrors() {
        override val message get() = "error=$error"
    }

    class FailedToDetermineFileSize(val `error`: String) : ConnectErrors() {
        override val message get() = "error=$error"
    }

    class FailedToGetTransferRequestResponse(val `error`: String) : ConnectErrors() {
        override val message get() = "error=$error"
    }

    class FailedToGetBleDetails : ConnectErrors()

    class InternalBleHandlerNotAvailable : ConnectErrors()

    class FailedToEstablishBleConnection : ConnectErrors()

    internal companion object ErrorHandler : UniffiRustCallStatusErrorHandler<ConnectErrors> {
        override fun lift(error_buf: RustBuffer.ByValue): ConnectErrors = FfiConverterTypeConnectErrors.lift(error_buf)
    }
}
