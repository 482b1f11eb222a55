/*
 * Runs InternalNearbyServer instances and InternalDiscovery in one JVM, each server with its own
 * temporary folder. The tests cover start, rename, advertising, restart and close, discovery of
 * servers that appear and leave, and file transfers that are accepted, declined or cancelled.
 * Every resource is registered through closedAfter and closed after each test in reverse order.
 * One Seen class collects the delegate callbacks into blocking queues, which the tests poll with a
 * fifteen-second limit so that a missing event fails the test instead of hanging it. A library
 * that reports another contract version or checksum must be refused.
 */
package com.fenvonix.intershare_sdk

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.lang.reflect.Proxy
import java.net.BindException
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/** Two servers in one JVM, each with its own folders, play two devices. */
class NearbyServerTest {
    @get:Rule val tmp = TemporaryFolder()
    private val opened = mutableListOf<AutoCloseable>()

    @After
    fun closeAll() = opened.reversed().forEach { runCatching { (it as? InternalNearbyServer)?.stop() }; it.close() }

    private fun <T : AutoCloseable> T.closedAfter() = also { opened += it }

    private fun server(name: String, delegate: NearbyConnectionDelegate? = null) =
        InternalNearbyServer(Device(UUID.randomUUID().toString(), name, 1), tmp.newFolder().path, delegate, null).closedAfter()

    /**
     * poll returns null on timeout, which is turned into an AssertionError.
     */
    private fun <T> BlockingQueue<T>.next(): T = poll(15, TimeUnit.SECONDS) ?: throw AssertionError("timed out")

    /**
     * Both progress delegates feed one states queue, so a Seen can serve as sender or as receiver.
     */
    private class Seen : DeviceListUpdateDelegate, NearbyConnectionDelegate, SendProgressDelegate, ReceiveProgressDelegate {
        val added = LinkedBlockingQueue<Device>()
        val removed = LinkedBlockingQueue<String>()
        val requests = LinkedBlockingQueue<ConnectionRequest>()
        val states = LinkedBlockingQueue<Any>()
        override fun deviceAdded(value: Device) { added += value }
        override fun deviceRemoved(deviceId: String) { removed += deviceId }
        override fun receivedConnectionRequest(request: ConnectionRequest) { requests += request }
        override fun progressChanged(progress: SendProgressState) { states += progress }
        override fun progressChanged(progress: ReceiveProgressState) { states += progress }
        // Transferring and Receiving are dropped because how many of them arrive depends on
        // timing; the remaining states form a fixed sequence.
        fun all() = states.toList().filterNot { it is SendProgressState.Transferring || it is ReceiveProgressState.Receiving }
    }

    @Test
    fun libraryLoadIsRefusedOnAnotherContractOrChecksum() {
        val lib = UniffiLib.INSTANCE
        // Builds a UniffiLib whose method ending in the given name returns value, while every
        // other call goes to the real library.
        fun changed(method: String, value: Any) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(UniffiLib::class.java)) { _, m, _ ->
            if (m.name.endsWith(method)) value else m.invoke(lib)
        } as UniffiLib
        // Both checks pass on the real library first, so the failures below can come only from the
        // replaced values.
        uniffiCheckContractApiVersion(lib)
        uniffiCheckApiChecksums(lib)
        assertThrows(RuntimeException::class.java) { uniffiCheckContractApiVersion(changed("contract_version", 25)) }
        assertThrows(RuntimeException::class.java) { uniffiCheckApiChecksums(changed("checksum_method_internalnearbyserver_send_files", 0.toShort())) }
    }

    @Test
    fun serverStartsRenamesAdvertisesRestartsAndCloses() = runBlocking<Unit> {
        val seen = Seen()
        // Discovery starts before Alice so that it sees her advertisement.
        InternalDiscovery(seen).closedAfter().start()
        val alice = server("Alice")
        alice.start()
        assertNotNull(alice.getCurrentIp())
        val device = seen.added.next()
        // Renaming makes discovery report the device again, now under the new name.
        alice.changeDevice(device.copy(name = "Alicia"))
        assertEquals("Alicia", alice.getDeviceName())
        assertEquals("Alicia", seen.added.next().name)

        val reader = InternalDiscovery(null).closedAfter()
        // Parses Alice's advertisement bytes directly, with no network, and must yield exactly the
        // renamed device.
        reader.parseDiscoveryMessage(alice.getAdvertisementData(), null)
        assertEquals(listOf(device.copy(name = "Alicia")), reader.getDevices())

        alice.restartServer()
        assertNotNull(alice.getCurrentIp())
        alice.stop()
        alice.close()
        // After close, calls on the server throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { alice.getDeviceName() }
    }

    @Test
    fun discoverySeesAServerComeAndGo() = runBlocking<Unit> {
        val seen = Seen()
        val discovery = InternalDiscovery(seen).closedAfter()
        discovery.start()
        val bob = server("Bob")
        bob.start()
        val device = seen.added.next()
        assertEquals("Bob", device.name)
        assertEquals(listOf(device), discovery.getDevices())
        bob.stop()
        // Stopping the server is reported by device id, and the device leaves getDevices.
        assertEquals(device.id, seen.removed.next())
        assertEquals(emptyList<Device>(), discovery.getDevices())
    }

    @Test
    fun discoveryFailsWhenItsSocketCannotBeSetUp() {
        // The port base comes from INTERSHARE_DISCOVERY_PORT and defaults to 47800. All 64 ports
        // from the base are bound on localhost, skipping those already in use, so discovery finds
        // no free socket and its constructor must throw.
        val base = System.getenv("INTERSHARE_DISCOVERY_PORT")?.toInt() ?: 47800
        val taken = (base until base + 64).mapNotNull {
            try { DatagramSocket(InetSocketAddress("localhost", it)) } catch (e: BindException) { null }
        }
        try {
            assertThrows(DiscoverySetupException.UnableToSetupUdp::class.java) { InternalDiscovery(null) }
        } finally {
            // Released in finally so that later tests can bind these ports even if the assertion
            // fails.
            taken.forEach { it.close() }
        }
    }

    @Test
    fun filesAreSentAcceptedDeclinedAndCancelled() = runBlocking<Unit> {
        val receiver = Seen()
        InternalDiscovery(receiver).closedAfter().start()
        val bob = server("Bob", receiver)
        bob.start()
        val bobDevice = receiver.added.next()
        val alice = server("Alice")
        val files = listOf(1000, 70_000).map { size -> tmp.newFile().apply { writeBytes(Random.nextBytes(size)) } }
        val sender = Seen()
        // Runs on IO so that accept can be called here while sendFiles blocks; runCatching keeps
        // failures as Results.
        fun send(paths: List<File>) = async(Dispatchers.IO) { runCatching { alice.sendFiles(bobDevice, paths.map { it.path }, sender) } }

        var sending = send(files)
        val request = receiver.requests.next()
        assertEquals("Alice", request.sender.name)
        // The intent carries a null name here; its size is 1000 + 70_000 = 71_000 bytes and its
        // count is 2.
        assertEquals(FileTransferIntent(null, 71_000u, 2u), request.fileTransferIntent)
        // Set before accept so that the receive states of this transfer are recorded.
        request.setProgressDelegate(receiver)
        val received = request.accept().map(::File)
        assertEquals(files.map { it.name }, received.map { it.name })
        files.zip(received).forEach { (sent, got) -> assertArrayEquals(sent.readBytes(), got.readBytes()) }
        assertTrue(sending.await().isSuccess)
        assertEquals(listOf(SendProgressState.Connecting, SendProgressState.ConnectionMediumUpdate(ConnectionMedium.WI_FI),
            SendProgressState.Requesting, SendProgressState.Finished), sender.all())
        assertEquals(listOf(ReceiveProgressState.Finished), receiver.all())
        // The last Receiving state must be exactly 1.0, meaning the whole payload was counted.
        assertEquals(1.0, (receiver.states.last { it is ReceiveProgressState.Receiving } as ReceiveProgressState.Receiving).progress, 0.0)

        sender.states.clear()
        sending = send(files)
        receiver.requests.next().decline()
        assertTrue(sending.await().exceptionOrNull() is ConnectErrors.Declined)
        assertEquals(SendProgressState.Declined, sender.states.last())

        sender.states.clear()
        receiver.states.clear()
        // 8 shl 20 is 8 MiB of zeros, large enough for a cancel to land while data is still
        // flowing.
        sending = send(listOf(tmp.newFile().apply { writeBytes(ByteArray(8 shl 20)) }))
        val cancelled = receiver.requests.next()
        cancelled.setProgressDelegate(object : ReceiveProgressDelegate {
            override fun progressChanged(progress: ReceiveProgressState) {
                receiver.progressChanged(progress)
                // Cancels on the first Receiving above zero, so the transfer stops after some data
                // has already arrived.
                if (progress is ReceiveProgressState.Receiving && progress.progress > 0) cancelled.cancel()
            }
        })
        // A cancelled accept returns no paths, yet the sender's call still succeeds, and both
        // sides end in Cancelled.
        assertEquals(emptyList<String>(), cancelled.accept())
        assertTrue(sending.await().isSuccess)
        assertEquals(SendProgressState.Cancelled, sender.states.last())
        assertEquals(ReceiveProgressState.Cancelled, receiver.states.last())

        // A device that no discovery has reported makes sendFiles fail with
        // FailedToGetConnectionDetails.
        val unknown = alice.runCatching { sendFiles(Device("unknown", "Nobody", 1), files.map { it.path }, null) }
        assertTrue(unknown.exceptionOrNull() is ConnectErrors.FailedToGetConnectionDetails)
    }
}
