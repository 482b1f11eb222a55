/*
 * Writes TransmissionSetupError to a buffer. Its only variant, UnableToStartTcpServer, is written
 * as tag 1 followed by its error message string.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

object FfiConverterTypeTransmissionSetupError : FfiConverterRustBuffer<TransmissionSetupError> {
    override fun read(buf: ByteBuffer): TransmissionSetupError {
        
            // Any tag other than 1 throws, since UnableToStartTcpServer is the only variant this
            // converter can decode.
            return when(buf.getInt()) {
            1 -> TransmissionSetupError.UnableToStartTcpServer(
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
        
    }

    /**
     * The size is the 4-byte tag plus the message's encoded size as reported by
     * FfiConverterString, so it grows with the length of the error text.
     */
    override fun allocationSize(value: TransmissionSetupError) = when(value) {
        is TransmissionSetupError.UnableToStartTcpServer -> (
                    4
                    + FfiConverterString.allocationSize(value.error)
                )
        }

    override fun write(value: TransmissionSetupError, buf: ByteBuffer) {
        when(value) {
            is TransmissionSetupError.UnableToStartTcpServer -> {
                buf.putInt(1)
                FfiConverterString.write(value.error, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }

}
