package com.fenvonix.intershare_sdk

/**
 * A device as others see it: a stable id, the user's name for it and its kind.
 */
data class Device(
    var `id`: String,
    var `name`: String,
    var `deviceType`: Int,
)
