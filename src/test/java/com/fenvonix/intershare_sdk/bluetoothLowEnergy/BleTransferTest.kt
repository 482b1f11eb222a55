/*
 * Runs a BLE discovery and an L2CAP file transfer between two InternalNearbyServer instances under
 * Robolectric, with the Bluetooth stack simulated by shadows. PipeSocketShadow replaces
 * BluetoothSocket streams with two NIO pipes and queues each socket as it connects or is refused.
 * PeripheralEnd wraps the opposite pipe ends as the peripheral's NativeStreamDelegate. The first
 * test fakes a scan result and a GATT service whose characteristic holds the peripheral's
 * advertisement data, lets Discovery find the device, then sends two files from the central over
 * the shadowed socket and checks their content and the progress states. The second test makes
 * connect fail and checks that the socket ends up closed.
 */
package com.fenvonix.intershare_sdk.bluetoothLowEnergy

import android.bluetooth.*
import android.bluetooth.BluetoothGattCharacteristic.*
import android.bluetooth.BluetoothGattService.SERVICE_TYPE_PRIMARY
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import androidx.test.core.app.ApplicationProvider
import com.fenvonix.intershare_sdk.*
import com.fenvonix.intershare_sdk.SendProgressState.*
import kotlinx.coroutines.*
import org.junit.*
import org.junit.Assert.*
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowBluetoothSocket
import org.robolectric.util.ReflectionHelpers
import java.io.*
import java.nio.*
import java.nio.channels.*
import java.util.UUID
import java.util.concurrent.*
import kotlin.random.Random

// Robolectric's socket streams are java.io pipes, which fail once a thread that used them has ended (JNA
// detaches native threads after callbacks): this shadow gives NIO pipes and hands connected sockets to the test.
@Implements(BluetoothSocket::class)
class PipeSocketShadow : ShadowBluetoothSocket() {
    /**
     * The BluetoothSocket this shadow stands for, filled in by Robolectric.
     */
    @RealObject lateinit var socket: BluetoothSocket
    /**
     * One pipe per direction: the central writes into toPeripheral and reads from toCentral, and
     * PeripheralEnd does the reverse.
     */
    val toPeripheral: Pipe = Pipe.open()
    val toCentral: Pipe = Pipe.open()
    var closed = false
    /**
     * With refuse set, the socket is queued in refused and connect throws before super.connect;
     * otherwise the socket is queued in opened for the test to pick up.
     */
    @Implementation override fun connect() { if (refuse) { refused += this; throw IOException("refused") }; super.connect(); opened += this }
    @Implementation override fun getOutputStream(): OutputStream = Channels.newOutputStream(toPeripheral.sink())
    @Implementation override fun getInputStream(): InputStream = Channels.newInputStream(toCentral.source())
    /**
     * Closes only the central's pipe ends; PeripheralEnd closes its own ends in disconnect.
     */
    @Implementation override fun close() { super.close(); closed = true; toPeripheral.sink().close(); toCentral.source().close() }
    /**
     * Static, so shared by every socket and every test; closeAll resets refuse after each test.
     */
    companion object { val opened = LinkedBlockingQueue<PipeSocketShadow>(); val refused = LinkedBlockingQueue<PipeSocketShadow>(); var refuse = false }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PipeSocketShadow::class])
class BleTransferTest {
    @get:Rule val tmp = TemporaryFolder()
    private val opened = mutableListOf<AutoCloseable>()

    /**
     * refuse is reset first, so a test that set it cannot make the next test's connects fail.
     */
    @After fun closeAll() { PipeSocketShadow.refuse = false; opened.reversed().forEach { it.close() } }

    private fun <T> BlockingQueue<T>.next(): T = poll(15, TimeUnit.SECONDS) ?: throw AssertionError("timed out")

    private fun server(name: String, delegate: NearbyConnectionDelegate?) =
        InternalNearbyServer(Device(UUID.randomUUID().toString(), name, 1), tmp.newFolder().path, delegate, null).also { opened += it }

    private class Seen : DeviceListUpdateDelegate, NearbyConnectionDelegate, SendProgressDelegate {
        val added = LinkedBlockingQueue<Device>()
        val requests = LinkedBlockingQueue<ConnectionRequest>()
        val states = LinkedBlockingQueue<SendProgressState>()
        override fun deviceAdded(value: Device) { added += value }
        override fun deviceRemoved(deviceId: String) {}
        override fun receivedConnectionRequest(request: ConnectionRequest) { requests += request }
        override fun progressChanged(progress: SendProgressState) { states += progress }
    }

    // The peripheral's end of the channel.
    private class PeripheralEnd(socket: PipeSocketShadow) : NativeStreamDelegate {
        private val input = Channels.newInputStream(socket.toPeripheral.source())
        private val output = Channels.newOutputStream(socket.toCentral.sink())
        /**
         * Reports the whole array as written, since OutputStream.write returns only once every
         * byte is taken.
         */
        override fun write(data: ByteArray): ULong { output.write(data); return data.size.toULong() }
        /**
         * Reads at most bufferLength bytes; at end of stream read returns -1, which maxOf turns
         * into an empty array.
         */
        override fun read(bufferLength: ULong) = ByteArray(bufferLength.toInt()).let { b -> b.copyOf(maxOf(input.read(b), 0)) }
        override fun flush() {}
        override fun disconnect() { input.close(); output.close() }
    }

    @Test
    fun aPeripheralFoundOverBleReceivesFilesOverL2cap() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<android.content.Context>()
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        val seen = Seen()
        val peripheral = server("Peripheral", seen)
        // The PSM 131 set here is the one the central's socket is later expected to use.
        peripheral.setBleConnectionDetails(BluetoothLeConnectionInfo(UUID.randomUUID().toString(), 131u))

        // The peripheral advertises the service; its characteristic holds the advertisement data.
        val serviceUuid = UUID.fromString(getBleServiceUuid())
        val device = adapter.getRemoteDevice("02:11:22:33:44:55")
        // Two header bytes and then the UUID's 16 bytes, least significant half first in
        // little-endian order, 18 bytes in all, so the scan record lists the service UUID.
        val record = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put(17).put(7)
            .putLong(serviceUuid.leastSignificantBits).putLong(serviceUuid.mostSignificantBits).array()
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0))
        val characteristic = BluetoothGattCharacteristic(UUID.fromString(getBleDiscoveryCharacteristicUuid()), PROPERTY_READ, PERMISSION_READ)
        @Suppress("DEPRECATION") characteristic.value = peripheral.getAdvertisementData()
        val service = BluetoothGattService(serviceUuid, SERVICE_TYPE_PRIMARY).apply { addCharacteristic(characteristic) }
        // The service becomes discoverable only when GATT connects to the device.
        shadowOf(device).setGattConnectionInterceptor { shadowOf(it).addDiscoverableService(service) }

        val discovery = Discovery(app, seen).also { opened += AutoCloseable(it::close) }
        discovery.startScanning() // the scan result passes BLECentralManager's filter; its callback opens GATT
        // Reports the GATT connection as successful; the device is expected in seen.added only
        // after this step.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        val found = seen.added.next()
        assertEquals("Peripheral", found.name)
        assertTrue(found in discovery.getDevices() && device in BLECentralManager.discoveredPeripherals)
        discovery.stopScanning()
        // Stopping the scan must unregister its callback.
        assertTrue(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())

        val sender = server("Central", null)
        // The central is given an L2CAP client for reaching a device that was found over BLE.
        sender.addL2CapClient(L2CAPClientManager(sender))
        val files = listOf(1000, 70_000).map { size -> tmp.newFile().apply { writeBytes(Random.nextBytes(size)) } }
        val sending = async(Dispatchers.IO) { runCatching { sender.sendFiles(found, files.map { it.path }, seen) } }
        // Waits for the socket queued by the central's connect, which is the central's end of the
        // pipes.
        val socket = PipeSocketShadow.opened.next()
        assertEquals(device, socket.socket.remoteDevice)
        // mPort is read by reflection because it is a hidden field of BluetoothSocket.
        assertEquals(131, ReflectionHelpers.getField<Int>(socket.socket, "mPort")) // the PSM
        // Only now does the peripheral start reading, from the other ends of the same pipes.
        peripheral.handleIncomingConnection(PeripheralEnd(socket))
        val request = seen.requests.next()
        assertEquals("Central", request.sender.name)
        val received = request.accept().map(::File)
        assertEquals(files.map { it.name }, received.map { it.name })
        files.zip(received).forEach { (sent, got) -> assertArrayEquals(sent.readBytes(), got.readBytes()) }
        // withTimeout makes a stalled send fail the test instead of hanging runBlocking.
        assertTrue(withTimeout(15_000) { sending.await() }.isSuccess)
        // The medium update must name BLE, unlike the WI_FI reported by the network-only transfer.
        assertEquals(listOf(Connecting, ConnectionMediumUpdate(ConnectionMedium.BLE), Requesting, Finished),
            seen.states.filter { it !is Transferring })
    }

    @Test
    fun aRefusedChannelIsClosed() {
        val adapter = BluetoothAdapter.getDefaultAdapter().also { shadowOf(it).setEnabled(true) }
        val device = adapter.getRemoteDevice("02:11:22:33:44:66")
        // The device is registered as discovered before a channel to it is opened.
        BLECentralManager.discoveredPeripherals += device
        PipeSocketShadow.refuse = true
        // Under refuse, connect throws, and that IOException must reach the caller of
        // openL2capConnection.
        assertThrows(IOException::class.java) { L2CAPClientManager(server("Central", null)).openL2capConnection("c", device.address, 131u) }
        // The refused socket must have been closed after the failed connect.
        assertTrue(PipeSocketShadow.refused.next().closed)
    }
}
