/*
 * Lets the native side drive a stream that the app owns through four calls.
 */
package com.fenvonix.intershare_sdk

/**
 * A byte stream that the native side reads and writes through the app, such as an L2CAP socket.
 */
interface NativeStreamDelegate {
    /**
     * The returned ULong is a byte count that the native side receives.
     */
    fun `write`(`data`: ByteArray): ULong

    /**
     * Returns at most bufferLength bytes; an empty array means the stream has ended.
     */
    fun `read`(`bufferLength`: ULong): ByteArray

    fun `flush`()

    fun `disconnect`()
}
