/*
 * Maps DiscoverySetupException to an Int variant tag, 1 for UnableToSetupUdp and 2 for
 * UnableToSetupMdns.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

internal object FfiConverterTypeDiscoverySetupError: FfiConverterRustBuffer<DiscoverySetupException> {
    override fun read(buf: ByteBuffer): DiscoverySetupException {

        // Each known tag is followed by a string, which is passed to that variant's constructor;
        // any other tag throws.
        return when(buf.getInt()) {
            1 -> DiscoverySetupException.UnableToSetupUdp(
                FfiConverterString.read(buf)
                )
            2 -> DiscoverySetupException.UnableToSetupMdns(
                FfiConverterString.read(buf)
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    // Only the variant Int is written; the message is not sent back across the FFI
    override fun allocationSize(value: DiscoverySetupException): Int {
        return 4
    }

    override fun write(value: DiscoverySetupException, buf: ByteBuffer) {
        // Each of the two handled variants writes exactly 4 bytes, the size that allocationSize
        // reserves.
        when(value) {
            is DiscoverySetupException.UnableToSetupUdp -> {
                buf.putInt(1)
                Unit
            }
            is DiscoverySetupException.UnableToSetupMdns -> {
                buf.putInt(2)
                Unit
            }
        }
    }

}
