/*
 * Serializes a BluetoothLeConnectionInfo as its uuid string followed by its psm, each in its own
 * converter's form. read must take the fields in the same order that write puts them, and
 * allocationSize is the sum of the two parts.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

object FfiConverterTypeBluetoothLeConnectionInfo : FfiConverterRustBuffer<BluetoothLeConnectionInfo> {
    override fun read(buf: ByteBuffer): BluetoothLeConnectionInfo {
        return BluetoothLeConnectionInfo(
            FfiConverterString.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    override fun allocationSize(value: BluetoothLeConnectionInfo) = (
            FfiConverterString.allocationSize(value.uuid)
                + FfiConverterUInt.allocationSize(value.psm)
    )

    override fun write(value: BluetoothLeConnectionInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.uuid, buf)
        FfiConverterUInt.write(value.psm, buf)
    }
}
