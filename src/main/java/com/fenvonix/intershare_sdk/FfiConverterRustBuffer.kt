/*
 * Supplies lift and lower for serialized converters by routing through liftFromRustBuffer and
 * lowerIntoRustBuffer. Each implementer supplies only read, write and allocationSize.
 */
package com.fenvonix.intershare_sdk

/**
 * A converter whose FFI form is a RustBuffer holding the serialized value.
 */
interface FfiConverterRustBuffer<KotlinType> : FfiConverter<KotlinType, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue) = liftFromRustBuffer(value)

    override fun lower(value: KotlinType) = lowerIntoRustBuffer(value)
}
