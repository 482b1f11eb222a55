/*
 * Writes each SendProgressState to a buffer as a 4-byte tag from 1 to 9, followed by a payload for
 * only two variants. ConnectionMediumUpdate (tag 4) is followed by its medium, encoded by
 * FfiConverterTypeConnectionMedium. Transferring (tag 6) is followed by its progress double. read,
 * write and allocationSize must keep the same numbering and order. Adding a variant means changing
 * all three.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

object FfiConverterTypeSendProgressState : FfiConverterRustBuffer<SendProgressState> {
    override fun read(buf: ByteBuffer): SendProgressState {
        // A tag outside 1 to 9 throws, because no variant or payload layout is known for it.
        return when (buf.getInt()) {
                            1 -> SendProgressState.Unknown
            2 -> SendProgressState.Connecting
            3 -> SendProgressState.Requesting
            4 -> SendProgressState.ConnectionMediumUpdate(
                FfiConverterTypeConnectionMedium.read(buf),
                )
            5 -> SendProgressState.Compressing
            6 -> SendProgressState.Transferring(
                FfiConverterDouble.read(buf),
                )
            7 -> SendProgressState.Cancelled
            8 -> SendProgressState.Finished
            9 -> SendProgressState.Declined
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Example: Transferring(0.25) needs 4 bytes plus the double's size. ConnectionMediumUpdate
     * needs 4 bytes plus whatever the medium converter reports. Every other variant needs exactly
     * 4 bytes.
     */
    override fun allocationSize(value: SendProgressState) = when(value) {
                    is SendProgressState.Unknown -> 4
                    is SendProgressState.Connecting -> 4
                    is SendProgressState.Requesting -> 4
                    is SendProgressState.ConnectionMediumUpdate -> 4 + FfiConverterTypeConnectionMedium.allocationSize(value.medium)
                    is SendProgressState.Compressing -> 4
                    is SendProgressState.Transferring -> 4 + FfiConverterDouble.allocationSize(value.progress)
                    is SendProgressState.Cancelled -> 4
                    is SendProgressState.Finished -> 4
                    is SendProgressState.Declined -> 4
            }

    override fun write(value: SendProgressState, buf: ByteBuffer) {
        when(value) {
        is SendProgressState.Unknown -> {
                buf.putInt(1)
                Unit
            }
        is SendProgressState.Connecting -> {
                buf.putInt(2)
                Unit
            }
        is SendProgressState.Requesting -> {
                buf.putInt(3)
                Unit
            }
        is SendProgressState.ConnectionMediumUpdate -> {
                buf.putInt(4)
                // The medium is written right after tag 4, matching the order in which read
                // expects it.
                FfiConverterTypeConnectionMedium.write(value.medium, buf)
                Unit
            }
        is SendProgressState.Compressing -> {
                buf.putInt(5)
                Unit
            }
        is SendProgressState.Transferring -> {
                buf.putInt(6)
                // The progress value follows tag 6, mirroring the Transferring branch in read.
                FfiConverterDouble.write(value.progress, buf)
                Unit
            }
        is SendProgressState.Cancelled -> {
                buf.putInt(7)
                Unit
            }
        is SendProgressState.Finished -> {
                buf.putInt(8)
                Unit
            }
        is SendProgressState.Declined -> {
                buf.putInt(9)
                Unit
            }
    }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
