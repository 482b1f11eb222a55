package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

/**
 * Each ConnectErrors variant is encoded as a 4-byte tag, counted from 1, followed by its fields.
 * read, allocationSize and write must all use the same numbering and field order.
 */
object FfiConverterTypeConnectErrors : FfiConverterRustBuffer<ConnectErrors> {
    override fun read(buf: ByteBuffer): ConnectErrors {
        // The tag is read first. Any value outside 1..13 throws here, so a variant known to only
        // one side fails loudly instead of misreading what follows.
        return when(buf.getInt()) {
            1 -> ConnectErrors.Unreachable()
            2 -> ConnectErrors.NoFilesProvided()
            3 -> ConnectErrors.FailedToGetConnectionDetails()
            4 -> ConnectErrors.Declined()
            5 -> ConnectErrors.FailedToGetTcpDetails()
            6 -> ConnectErrors.FailedToGetSocketAddress()
            7 -> ConnectErrors.FailedToOpenTcpStream()
            // Only tags 8 to 10 carry a payload: one String, read straight after the tag.
            8 -> ConnectErrors.FailedToEncryptStream(
                FfiConverterString.read(buf)
                )
            9 -> ConnectErrors.FailedToDetermineFileSize(
                FfiConverterString.read(buf)
                )
            10 -> ConnectErrors.FailedToGetTransferRequestResponse(
                FfiConverterString.read(buf)
                )
            11 -> ConnectErrors.FailedToGetBleDetails()
            12 -> ConnectErrors.InternalBleHandlerNotAvailable()
            13 -> ConnectErrors.FailedToEstablishBleConnection()
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    /**
     * This must equal the bytes write produces: 4 for the tag, plus the encoded String for
     * FailedToEncryptStream, FailedToDetermineFileSize and FailedToGetTransferRequestResponse.
     */
    override fun allocationSize(value: ConnectErrors): Int {
        // This when has no else branch, so adding a ConnectErrors variant fails to compile here
        // until its size is given.
        return when(value) {
            is ConnectErrors.Unreachable -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4
            )
            is ConnectErrors.NoFilesProvided -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4
            )
            is ConnectErrors.FailedToGetConnectionDetails -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4
            )
            is ConnectErrors.Declined -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4
            )
            is ConnectErrors.FailedToGetTcpDetails -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4
            )
            is ConnectErrors.FailedToGetSocketAddress -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4
            )
            is ConnectErrors.FailedToOpenTcpStream -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4
            )
            is ConnectErrors.FailedToEncryptStream -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4
                + FfiConverterString.allocationSize(value.error)
            )
            is ConnectErrors.FailedToDetermineFileSize -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4
                + FfiConverterString.allocationSize(value.error)
            )
            is ConnectErrors.FailedToGetTransferRequestResponse -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4
                + FfiConverterString.allocationSize(value.error)
            )
            is ConnectErrors.FailedToGetBleDetails -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4
            )
            is ConnectErrors.InternalBleHandlerNotAvailable -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4
            )
            is ConnectErrors.FailedToEstablishBleConnection -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4
            )
        }
    }

    override fun write(value: ConnectErrors, buf: ByteBuffer) {
        // The tag numbers written here must stay in step with the numbers read accepts.
        when(value) {
            is ConnectErrors.Unreachable -> {
                buf.putInt(1)
                Unit
            }
            is ConnectErrors.NoFilesProvided -> {
                buf.putInt(2)
                Unit
            }
            is ConnectErrors.FailedToGetConnectionDetails -> {
                buf.putInt(3)
                Unit
            }
            is ConnectErrors.Declined -> {
                buf.putInt(4)
                Unit
            }
            is ConnectErrors.FailedToGetTcpDetails -> {
                buf.putInt(5)
                Unit
            }
            is ConnectErrors.FailedToGetSocketAddress -> {
                buf.putInt(6)
                Unit
            }
            is ConnectErrors.FailedToOpenTcpStream -> {
                buf.putInt(7)
                Unit
            }
            is ConnectErrors.FailedToEncryptStream -> {
                buf.putInt(8)
                // The String goes directly after the tag, the position read expects it in.
                FfiConverterString.write(value.error, buf)
                Unit
            }
            is ConnectErrors.FailedToDetermineFileSize -> {
                buf.putInt(9)
                FfiConverterString.write(value.error, buf)
                Unit
            }
            is ConnectErrors.FailedToGetTransferRequestResponse -> {
                buf.putInt(10)
                FfiConverterString.write(value.error, buf)
                Unit
            }
            is ConnectErrors.FailedToGetBleDetails -> {
                buf.putInt(11)
                Unit
            }
            is ConnectErrors.InternalBleHandlerNotAvailable -> {
                buf.putInt(12)
                Unit
            }
            is ConnectErrors.FailedToEstablishBleConnection -> {
                buf.putInt(13)
                Unit
            }
        }
    }

}
