/*
 * The kinds of content a connection can carry: a file transfer or clipboard data.
 */
package com.fenvonix.intershare_sdk

enum class ConnectionIntentType {
    FILE_TRANSFER,
    CLIPBOARD,
}
