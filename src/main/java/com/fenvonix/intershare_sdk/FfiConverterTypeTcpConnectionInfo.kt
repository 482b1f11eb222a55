/*
 * Encodes TcpConnectionInfo as its hostname string followed by its port, an unsigned 4-byte int.
 * read, write and allocationSize all use this field order. The total size is the string's encoded
 * size plus 4.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

object FfiConverterTypeTcpConnectionInfo: FfiConverterRustBuffer<TcpConnectionInfo> {
    override fun read(buf: ByteBuffer): TcpConnectionInfo {
        return TcpConnectionInfo(
            FfiConverterString.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    override fun allocationSize(value: TcpConnectionInfo) = (
            FfiConverterString.allocationSize(value.hostname)
                + FfiConverterUInt.allocationSize(value.port)
    )

    override fun write(value: TcpConnectionInfo, buf: ByteBuffer) {
            FfiConverterString.write(value.hostname, buf)
            FfiConverterUInt.write(value.port, buf)
    }
}
