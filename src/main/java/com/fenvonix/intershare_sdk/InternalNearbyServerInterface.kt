/*
 * Declares the nearby server's operations. These cover setting up BLE and TCP details and
 * implementations, accepting incoming BLE and stream connections, changing the device, and
 * starting, restarting, stopping and sending files. The suspend members must be called from a
 * coroutine.
 */
package com.fenvonix.intershare_sdk

interface InternalNearbyServerInterface {
    fun `addBleImplementation`(`bleImplementation`: BleServerImplementationDelegate)

    fun `addL2CapClient`(`delegate`: L2CapDelegate)

    fun `changeDevice`(`newDevice`: Device)

    suspend fun `getAdvertisementData`(): ByteArray

    fun `getCurrentIp`(): String?

    fun `getDeviceName`(): String?

    fun `handleIncomingBleConnection`(`connectionId`: String, `nativeStream`: NativeStreamDelegate)

    fun `handleIncomingConnection`(`nativeStreamHandle`: NativeStreamDelegate)

    suspend fun `restartServer`()

    /**
     * Failures are reported as ConnectErrors, and progress goes to progressDelegate when one is
     * given.
     */
    @Throws(ConnectErrors::class)
    suspend fun `sendFiles`(`receiver`: Device, `filePaths`: List<String>, `progressDelegate`: SendProgressDelegate?)

    fun `setBleConnectionDetails`(`bleDetails`: BluetoothLeConnectionInfo)

    fun `setTcpDetails`(`tcpDetails`: TcpConnectionInfo)

    suspend fun `start`()

    fun `stop`()
}
