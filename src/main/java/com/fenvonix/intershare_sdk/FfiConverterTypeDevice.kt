/*
 * Serializes Device as its id string, its name string and its Int deviceType laid end to end, with
 * no tag or length for the whole record.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

internal object FfiConverterTypeDevice: FfiConverterRustBuffer<Device> {
    override fun read(buf: ByteBuffer): Device {
        return Device(
            id =  FfiConverterString.read(buf),
            name =  FfiConverterString.read(buf),
            deviceType =  FfiConverterInt.read(buf),
        )
    }

    override fun allocationSize(value: Device) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterInt.allocationSize(value.deviceType)
    )

    /**
     * Fields must be written in the same order that read consumes them and that allocationSize
     * sums them.
     */
    override fun write(value: Device, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterInt.write(value.deviceType, buf)
    }
}
