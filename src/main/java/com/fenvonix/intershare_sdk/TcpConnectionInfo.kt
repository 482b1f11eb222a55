/*
 * Holds a host name and port as a mutable data class.
 */
package com.fenvonix.intershare_sdk

data class TcpConnectionInfo(
    var `hostname`: String,
    var `port`: UInt,
)
