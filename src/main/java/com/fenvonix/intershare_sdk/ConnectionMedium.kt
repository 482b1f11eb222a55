/*
 * The transports a connection can use: BLE or Wi-Fi.
 */
package com.fenvonix.intershare_sdk

enum class ConnectionMedium {
    BLE,
    WI_FI,
}
