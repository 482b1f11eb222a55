/*
 * Asks the app to open an L2CAP connection to a peripheral on a given PSM.
 */
package com.fenvonix.intershare_sdk

interface L2CapDelegate {
    fun `openL2capConnection`(`connectionId`: String, `peripheralUuid`: String, `psm`: UInt)
}
