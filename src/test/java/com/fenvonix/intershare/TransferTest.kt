/*
 * Drives the real MainActivity as device Alice against a second InternalNearbyServer, Bob, running
 * in the test process. In one test the app sends to Bob from its screen, and the test answers
 * Bob's requests. In the other, Bob sends to the app, and the test answers through the app's
 * Accept, Decline and Cancel buttons. Bob's incoming requests and his send progress arrive on
 * blocking queues that the test polls, so the UI and the transfer threads never wait on each other
 * directly.
 */
package com.fenvonix.intershare

import android.app.DownloadManager
import android.net.Uri
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenvonix.intershare_sdk.ConnectErrors
import com.fenvonix.intershare_sdk.ConnectionRequest
import com.fenvonix.intershare_sdk.Device
import com.fenvonix.intershare_sdk.InternalDiscovery
import com.fenvonix.intershare_sdk.InternalNearbyServer
import com.fenvonix.intershare_sdk.NearbyConnectionDelegate
import com.fenvonix.intershare_sdk.SendProgressDelegate
import com.fenvonix.intershare_sdk.SendProgressState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.RandomAccessFile
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/** The app (Alice) and a second server in the test (Bob) play two nearby devices. */
@RunWith(AndroidJUnit4::class)
class TransferTest {
    /**
     * Not annotated as a rule itself; it runs only as the innermost link of the chain below.
     */
    private val rule = createAndroidComposeRule<MainActivity>()
    private val tmp = TemporaryFolder()

    /**
     * The chain creates the temporary folder first and wraps launchSetup("Alice") around the
     * activity launch, so that setup is in place before MainActivity starts and is undone only
     * after it has finished.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(tmp).around(launchSetup("Alice")).around(rule)

    private val requests = LinkedBlockingQueue<ConnectionRequest>()
    private val bobStates = LinkedBlockingQueue<SendProgressState>()
    /**
     * Lazy because tmp.newFolder works only once the TemporaryFolder rule has run, so Bob is built
     * on first use inside a test; his delegate queues every incoming request for nextRequest.
     */
    private val bob by lazy {
        InternalNearbyServer(Device(UUID.randomUUID().toString(), "Bob", 1), tmp.newFolder().path, object : NearbyConnectionDelegate {
            override fun receivedConnectionRequest(request: ConnectionRequest) { requests += request }
        }, null)
    }

    /**
     * Referring to bob here creates him if a test never did, so stop and close always have a
     * server to act on.
     */
    @After
    fun stopBob() {
        bob.stop()
        bob.close()
    }

    /**
     * Waits up to ten seconds; the !! turns a missing request into a NullPointerException that
     * fails the test.
     */
    private fun nextRequest() = requests.poll(10, TimeUnit.SECONDS)!!

    @Test
    fun sendScreenSendsToTheTappedDevice() = runBlocking<Unit> {
        bob.start()
        val file = File(rule.activity.filesDir, "notes.txt").apply { writeText("notes for Bob") }
        rule.pickFiles(Uri.fromFile(file))
        rule.waitForText("Bob")

        rule.onNodeWithText("Bob").performClick()
        // accept returns the saved paths, and single asserts that exactly one file arrived before
        // its content is compared.
        assertEquals("notes for Bob", File(nextRequest().accept().single()).readText())
        // A progress bar at 1 on a 0 to 1 range is taken as the finished send.
        rule.waitUntil(5_000) {
            rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo(1f, 0f..1f))).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithText("Declined").assertDoesNotExist()

        rule.onNodeWithText("Bob").performClick()
        // A second tap on the same device sends again; this time Bob declines, and the screen must
        // report it.
        nextRequest().decline()
        rule.waitForText("Declined")

        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Coming soon").assertExists()
    }

    @Test
    fun incomingFilesAreAcceptedDeclinedOrCancelled() = runBlocking<Unit> {
        val alice = MainActivity.currentDevice!!
        val discovery = InternalDiscovery(null).apply { start() }
        // Waits until the app's own device is visible on the network under its id and name, so
        // that Bob's sendFiles below has somewhere to connect.
        rule.waitUntil(10_000) { discovery.getDevices().any { it.id == alice.id && it.name == "Alice" } }
        discovery.close()
        val progress = object : SendProgressDelegate {
            override fun progressChanged(progress: SendProgressState) { bobStates += progress }
        }
        // async on Dispatchers.IO keeps sendFiles, which blocks until the app answers, off the
        // test thread that must tap the buttons; runCatching turns a failed send into a Result
        // instead of cancelling runBlocking.
        fun send(file: File) = async(Dispatchers.IO) { runCatching { bob.sendFiles(alice, listOf(file.path), progress) } }

        val photo = tmp.newFile("photo.jpg").apply { writeBytes(Random.nextBytes(5000)) }
        var sending = send(photo)
        // The 5000 random bytes are expected to show as 4.9 KB, which is 5000 / 1024 ≈ 4.88
        // rounded to one place.
        rule.waitForText("Bob wants to send you photo.jpg (4.9 KB)")
        rule.onNodeWithText("Accept").performClick()
        rule.waitForText("Finished")
        rule.onNodeWithText("From Bob").assertExists()
        rule.onNodeWithText("photo.jpg").assertExists()
        rule.onNodeWithText("Size: 4.9 KB").assertExists()
        assertArrayEquals(photo.readBytes(), File(getDownloadDir(rule.activity), "photo.jpg").readBytes())
        assertTrue(sending.await().isSuccess)
        rule.onNodeWithText("Open file").performClick()
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(rule.activity).nextStartedActivity.action)

        sending = send(photo)
        rule.waitForText("Decline")
        rule.onNodeWithText("Decline").performClick()
        // Declining makes the sender's call fail with ConnectErrors.Declined rather than return.
        assertTrue(sending.await().exceptionOrNull() is ConnectErrors.Declined)

        // A large sparse file, so that the transfer is still running when Cancel is tapped.
        val large = File(tmp.root, "large.bin").apply { RandomAccessFile(this, "rw").use { it.setLength(1L shl 30) } }
        sending = send(large)
        rule.waitForText("Accept")
        rule.onNodeWithText("Accept").performClick()
        rule.waitForText("Cancel")
        rule.onNodeWithText("Cancel").performClick()
        // The sender's call still succeeds after a cancel; the cancellation shows only as Bob's
        // last progress state.
        assertTrue(sending.await().isSuccess)
        assertEquals(SendProgressState.Cancelled, bobStates.last())
    }
}
