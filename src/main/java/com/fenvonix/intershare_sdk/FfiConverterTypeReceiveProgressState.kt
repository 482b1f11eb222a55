/*
 * Writes each ReceiveProgressState to a buffer as a 4-byte tag from 1 to 6 and reads it back the
 * same way. Only Receiving carries data: its progress double follows the tag. read, write and
 * allocationSize must agree on tag numbers and field order, or a buffer written by one side is
 * misread by the other.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

object FfiConverterTypeReceiveProgressState : FfiConverterRustBuffer<ReceiveProgressState> {
    override fun read(buf: ByteBuffer): ReceiveProgressState {
        // The tag is consumed first. An unknown tag throws, because the bytes after it cannot be
        // interpreted.
        return when (buf.getInt()) {
                            1 -> ReceiveProgressState.Unknown
            2 -> ReceiveProgressState.Handshake
            3 -> ReceiveProgressState.Receiving(
                FfiConverterDouble.read(buf),
                )
            4 -> ReceiveProgressState.Extracting
            5 -> ReceiveProgressState.Cancelled
            6 -> ReceiveProgressState.Finished
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Example: Receiving(0.5) needs the 4 tag bytes plus whatever FfiConverterDouble reports for
     * 0.5. Every other state needs only the 4 tag bytes.
     */
    override fun allocationSize(value: ReceiveProgressState) = when(value) {
                    is ReceiveProgressState.Unknown -> 4
                    is ReceiveProgressState.Handshake -> 4
                    is ReceiveProgressState.Receiving -> 4 + FfiConverterDouble.allocationSize(value.progress)
                    is ReceiveProgressState.Extracting -> 4
                    is ReceiveProgressState.Cancelled -> 4
                    is ReceiveProgressState.Finished -> 4
            }

    override fun write(value: ReceiveProgressState, buf: ByteBuffer) {
        when(value) {
        is ReceiveProgressState.Unknown -> {
                buf.putInt(1)
                Unit
            }
        is ReceiveProgressState.Handshake -> {
                buf.putInt(2)
                Unit
            }
        is ReceiveProgressState.Receiving -> {
                // The tag must come before the double, since read decodes the progress only after
                // it sees tag 3.
                buf.putInt(3)
                FfiConverterDouble.write(value.progress, buf)
                Unit
            }
        is ReceiveProgressState.Extracting -> {
                buf.putInt(4)
                Unit
            }
        is ReceiveProgressState.Cancelled -> {
                buf.putInt(5)
                Unit
            }
        is ReceiveProgressState.Finished -> {
                buf.putInt(6)
                Unit
            }
    }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
