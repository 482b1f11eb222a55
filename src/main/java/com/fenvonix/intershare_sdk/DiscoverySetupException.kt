/*
 * Sealed errors for discovery setup, one per transport that can fail. The companion converts a
 * native error buffer into the matching variant, together with its message.
 */
package com.fenvonix.intershare_sdk

/**
 * Why a discovery could not be set up; the native side sends only the variant and its message.
 */
sealed class DiscoverySetupException(message: String) : kotlin.Exception(message) {
    class UnableToSetupUdp(message: String) : DiscoverySetupException(message)

    class UnableToSetupMdns(message: String) : DiscoverySetupException(message)

    internal companion object ErrorHandler : UniffiRustCallStatusErrorHandler<DiscoverySetupException> {
        override fun lift(error_buf: RustBuffer.ByValue): DiscoverySetupException = FfiConverterTypeDiscoverySetupError.lift(error_buf)
    }
}
