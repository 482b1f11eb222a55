package com.fenvonix.intershare_sdk

/**
 * A failure the native side did not declare: a panic, or an error from a call without error type.
 */
class InternalException(message: String) : kotlin.Exception(message)
