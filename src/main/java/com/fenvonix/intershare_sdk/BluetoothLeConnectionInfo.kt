package com.fenvonix.intershare_sdk

/**
 * Where a device accepts L2CAP connections: its peripheral id and the channel's PSM.
 */
data class BluetoothLeConnectionInfo(
    var `uuid`: String,
    var `psm`: UInt,
)
