/*
 * Adapts a connected BluetoothSocket to NativeStreamDelegate, passing reads, writes, flush and
 * close straight to the socket's streams.
 */
package com.fenvonix.intershare_sdk.bluetoothLowEnergy

import android.bluetooth.BluetoothSocket
import android.util.Log
import com.fenvonix.intershare_sdk.NativeStreamDelegate

class L2CAPStream(private val socket: BluetoothSocket): NativeStreamDelegate {
    override fun write(data: ByteArray): ULong {
        // Returns the full length written, or 0 after logging any exception.
        return try {
            socket.outputStream.write(data)
            data.size.toULong()
        } catch (e: Exception) {
            Log.w("InterShareSDK [L2CapStream]", "L2CAPStream write exception: $e")
            0U
        }
    }

    override fun read(bufferLength: ULong): ByteArray {
        val buffer = ByteArray(bufferLength.toInt())
        val bytesLength = socket.inputStream.read(buffer)

        // Both end of stream (-1) and an empty read return an empty array.
        if (bytesLength <= 0) {
            return byteArrayOf()
        }

        return buffer.copyOfRange(0, bytesLength)
    }

    override fun flush() {
        socket.outputStream.flush()
    }

    override fun disconnect() {
        socket.close()
    }
}
