/*
 * Describes how one Kotlin type crosses the native boundary. lowerIntoRustBuffer sizes a buffer
 * with allocationSize, writes the value and records how many bytes were written.
 * liftFromRustBuffer reads back exactly one value and always frees the buffer, even when reading
 * throws. read and write must use the same layout, and allocationSize must be at least what write
 * produces.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Moves a Kotlin type across the FFI: lift/lower for arguments and results, read/write for values
 * nested inside a RustBuffer.
 */
interface FfiConverter<KotlinType, FfiType> {
    fun lowerIntoRustBuffer(value: KotlinType): RustBuffer.ByValue {
        val rbuf = RustBuffer.alloc(allocationSize(value))
        try {
            // Big-endian order, so multi-byte numbers are laid out the same way on both sides.
            val bbuf = rbuf.data!!.getByteBuffer(0, rbuf.capacity.toLong()).also {
                it.order(ByteOrder.BIG_ENDIAN)
            }
            write(value, bbuf)
            // len records the bytes actually written, which can be fewer than the allocated
            // capacity.
            rbuf.writeField("len", bbuf.position())
            return rbuf
        } catch (e: Throwable) {
            // The buffer is freed before rethrowing, so a failed write does not leak it.
            RustBuffer.free(rbuf)
            throw e
        }
    }

    /**
     * Reads the whole buffer, which must hold exactly one value, and frees it.
     */
    fun liftFromRustBuffer(rbuf: RustBuffer.ByValue): KotlinType {
        // A buffer with no data is read as an empty buffer.
        val byteBuf = rbuf.asByteBuffer() ?: ByteBuffer.allocate(0)
        try {
            val item = read(byteBuf)
            // Leftover bytes mean the reader and the native encoder disagree, so it throws instead
            // of returning a value.
            if (byteBuf.hasRemaining()) {
                throw RuntimeException("junk remaining in buffer after lifting, something is very wrong!!")
            }
            return item
        } finally {
            RustBuffer.free(rbuf)
        }
    }

    fun lift(value: FfiType): KotlinType

    fun lower(value: KotlinType): FfiType

    fun read(buf: ByteBuffer): KotlinType

    fun allocationSize(value: KotlinType): Int

    fun write(value: KotlinType, buf: ByteBuffer)
}
