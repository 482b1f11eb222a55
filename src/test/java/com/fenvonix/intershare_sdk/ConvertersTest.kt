/*
 * Checks the generated FFI converters on the Kotlin side alone. Every record, enum, progress state
 * and error value is written to a buffer sized by allocationSize and read back, and unknown enum
 * tags must throw. uniffiCheckCallStatus must turn error statuses into the declared error type or
 * into InternalException. No native call is made; every buffer is built by hand with ByteBuffer.
 */
package com.fenvonix.intershare_sdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.nio.ByteBuffer

class ConvertersTest {
    /**
     * Sizing the buffer exactly by allocationSize makes write overflow if the size is too small,
     * and the final hasRemaining check fails if the size is too large or read stops early.
     */
    private fun <T> roundTrip(converter: FfiConverter<T, *>, value: T): T {
        val buf = ByteBuffer.allocate(converter.allocationSize(value))
        converter.write(value, buf)
        buf.flip()
        return converter.read(buf).also { assertTrue("bytes left after $value", !buf.hasRemaining()) }
    }

    /**
     * A 4-byte buffer that holds only a big-endian tag, flipped so that reading starts at its
     * first byte.
     */
    private fun tag(tag: Int) = ByteBuffer.allocate(4).putInt(tag).flip() as ByteBuffer

    @Test
    fun everyCaseRoundTripsWithItsPayload() {
        // Edge values such as UInt.MAX_VALUE, ULong.MAX_VALUE and a null file name check that
        // unsigned and optional fields survive the round trip.
        val values = mapOf(
            FfiConverterTypeDevice to listOf(Device("id-1", "Zoë's phone", 2)),
            FfiConverterTypeTcpConnectionInfo to listOf(TcpConnectionInfo("host", UInt.MAX_VALUE)),
            FfiConverterTypeFileTransferIntent to listOf(
                FileTransferIntent("a.txt", ULong.MAX_VALUE, 1u), FileTransferIntent(null, 10u, 3u)),
            FfiConverterTypeConnectionMedium to ConnectionMedium.values().toList(),
            FfiConverterTypeConnectionIntentType to ConnectionIntentType.values().toList(),
            FfiConverterTypeReceiveProgressState to listOf(
                ReceiveProgressState.Unknown, ReceiveProgressState.Handshake, ReceiveProgressState.Receiving(0.25),
                ReceiveProgressState.Extracting, ReceiveProgressState.Cancelled, ReceiveProgressState.Finished),
            FfiConverterTypeSendProgressState to listOf(
                SendProgressState.Unknown, SendProgressState.Connecting, SendProgressState.Requesting,
                SendProgressState.ConnectionMediumUpdate(ConnectionMedium.BLE), SendProgressState.Compressing,
                SendProgressState.Transferring(0.5), SendProgressState.Cancelled, SendProgressState.Finished,
                SendProgressState.Declined),
        )
        // The map mixes converter types, so each one is cast to a common type before being called
        // generically.
        @Suppress("UNCHECKED_CAST")
        values.forEach { (converter, cases) -> cases.forEach { assertEquals(it, roundTrip(converter as FfiConverter<Any, *>, it)) } }

        val errors = listOf(
            ConnectErrors.Unreachable(), ConnectErrors.NoFilesProvided(), ConnectErrors.FailedToGetConnectionDetails(),
            ConnectErrors.Declined(), ConnectErrors.FailedToGetTcpDetails(), ConnectErrors.FailedToGetSocketAddress(),
            ConnectErrors.FailedToOpenTcpStream(), ConnectErrors.FailedToEncryptStream("e"),
            ConnectErrors.FailedToDetermineFileSize("f"), ConnectErrors.FailedToGetTransferRequestResponse("g"),
            ConnectErrors.FailedToGetBleDetails(), ConnectErrors.InternalBleHandlerNotAvailable(),
            ConnectErrors.FailedToEstablishBleConnection(),
        )
        // Exceptions compare by identity, so class and message are checked instead of equality.
        errors.forEach {
            val back = roundTrip(FfiConverterTypeConnectErrors, it)
            assertEquals(it.javaClass, back.javaClass)
            assertEquals(it.message, back.message)
        }
        val setup = roundTrip(FfiConverterTypeTransmissionSetupError, TransmissionSetupError.UnableToStartTcpServer("busy"))
        assertEquals("error=busy", setup.message)

        // A flat error: only the native side writes the message, after the tag.
        val message = "no socket".toByteArray()
        // Laid out as a 4-byte tag of 1, a 4-byte length and then the UTF-8 bytes, hence 8 plus
        // the message size.
        val udp = ByteBuffer.allocate(8 + message.size).putInt(1).putInt(message.size).put(message).flip() as ByteBuffer
        assertEquals("no socket", (FfiConverterTypeDiscoverySetupError.read(udp) as DiscoverySetupException.UnableToSetupUdp).message)

        // Unsigned values cross as the same bits in a signed type: -1 has every bit set, which is
        // UInt.MAX_VALUE, and the conversion works in both directions.
        assertEquals(UInt.MAX_VALUE, FfiConverterUInt.lift(-1))
        assertEquals(-1, FfiConverterUInt.lower(UInt.MAX_VALUE))
        assertEquals(ULong.MAX_VALUE, FfiConverterULong.lift(-1L))
        assertEquals(-1L, FfiConverterULong.lower(ULong.MAX_VALUE))
    }

    @Test
    fun unknownTagsThrow() {
        listOf<FfiConverter<*, *>>(
            FfiConverterTypeConnectErrors, FfiConverterTypeDiscoverySetupError, FfiConverterTypeTransmissionSetupError,
            FfiConverterTypeReceiveProgressState, FfiConverterTypeSendProgressState,
            FfiConverterTypeConnectionMedium, FfiConverterTypeConnectionIntentType,
        ).forEach { converter ->
            listOf(0, 99).forEach { assertThrows(RuntimeException::class.java) { converter.read(tag(it)) } }
        }
    }

    @Test
    fun callErrorLiftsToTheDeclaredErrorAndAnythingElseToInternalException() {
        // Code 1 with a buffer holding a lowered ConnectErrors makes the handler lift it into that
        // exact subclass, whose error field keeps the text.
        val declined = UniffiRustCallStatus().apply {
            code = 1
            error_buf = FfiConverterTypeConnectErrors.lower(ConnectErrors.FailedToGetTransferRequestResponse("eof"))
        }
        val lifted = assertThrows(ConnectErrors.FailedToGetTransferRequestResponse::class.java) {
            uniffiCheckCallStatus(ConnectErrors.ErrorHandler, declined)
        }
        assertEquals("eof", lifted.error)

        // With the null handler there is no declared error to lift into, so code 1 becomes
        // InternalException.
        val undeclared = UniffiRustCallStatus().apply { code = 1; error_buf = FfiConverterString.lower("x") }
        assertThrows(InternalException::class.java) { uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, undeclared) }

        // Code 2 is read as a string message and thrown as InternalException, even though a
        // declared handler is passed.
        val panic = UniffiRustCallStatus().apply { code = 2; error_buf = FfiConverterString.lower("boom") }
        assertEquals("boom", assertThrows(InternalException::class.java) {
            uniffiCheckCallStatus(ConnectErrors.ErrorHandler, panic)
        }.message)
    }
}
