/*
 * Receives discovery's reports: a device found or reported again, and the id of a device that went
 * away.
 */
package com.fenvonix.intershare_sdk

interface DeviceListUpdateDelegate {
    fun `deviceAdded`(`value`: Device)

    fun `deviceRemoved`(`deviceId`: String)
}
