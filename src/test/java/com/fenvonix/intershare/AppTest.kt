/*
 * Provides Robolectric UI tests for MainActivity through Compose test rules. launchSetup turns
 * Bluetooth on and can store a name before the activity starts, and RuleChain runs it outside the
 * compose rule so that it takes effect first. StartScreenTest covers the start screen, the menu,
 * Bluetooth state, file picking and BLE visibility. NameChangeTest covers the first-launch name
 * prompt and persistence of the name. waitForText and pickFiles wrap asynchronous waits and the
 * picker round trip.
 */
package com.fenvonix.intershare

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenvonix.intershare_sdk.Device
import com.fenvonix.intershare_sdk.DeviceListUpdateDelegate
import com.fenvonix.intershare_sdk.InternalDiscovery
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

// Before MainActivity starts: Bluetooth on and, unless null, a stored name.
internal fun launchSetup(name: String?) = object : ExternalResource() {
    override fun before() {
        // The shadow adapter is enabled so the activity starts with Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // runBlocking makes the write finish before before() returns, so the name is stored when
        // the activity launches.
        if (name != null) runBlocking { UserPreferencesManager(ApplicationProvider.getApplicationContext()).saveDeviceName(name) }
    }
}

// For what arrives asynchronously (DataStore, native threads).
internal fun ComposeTestRule.waitForText(text: String) =
    waitUntil(5_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

// Picks files with the Files button, as the system picker would return them.
internal fun AndroidComposeTestRule<*, MainActivity>.pickFiles(vararg uris: Uri) {
    onNodeWithText("Files").performClick()
    // The Files click must have started an activity for result. Its intent is taken so that the
    // result answers that same request.
    val picker = shadowOf(activity).nextStartedActivityForResult.intent
    val result = Intent().apply {
        // The first URI builds the ClipData and the rest are added as items, as a multi-select
        // picker returns them. With no URIs, first() throws.
        clipData = ClipData.newRawUri(null, uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
    }
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result)
}

@RunWith(AndroidJUnit4::class)
class StartScreenTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(launchSetup("Alice")).around(rule)

    @Test
    fun startScreenShowsTitleBadgeReceiveCardAndShareButtons() {
        // The stored name loads asynchronously, so the test waits for it before checking the rest.
        rule.waitForText("Alice")
        for (text in listOf("InterShare", "A", "Visible to others", "Share", "Photos", "Files", "Coming soon")) {
            rule.onNodeWithText(text).assertIsDisplayed()
        }
    }

    @Test
    fun menuShowsVersionAndSavesLogsToFile() {
        // The test logs this line itself so that it can be found in the saved file.
        Log.i("AppTest", "a line in the app's log")
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText("App Version: 1.0.0").assertIsDisplayed()
        rule.onNodeWithText("Save logs to file").performClick()

        // The saved file's path is recovered from the toast by removing its fixed prefix.
        val path = ShadowToast.getTextOfLatestToast().removePrefix("Logs saved to ")
        assertTrue(File(path).readText().contains("a line in the app's log"))
    }

    @Test
    fun bluetoothOffShowsErrorAndDisablesSharingUntilTurnedOn() {
        // Sets the shadow adapter and also broadcasts ACTION_STATE_CHANGED with the matching
        // EXTRA_STATE, so a receiver in the activity sees the change.
        fun bluetooth(on: Boolean) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on)
            rule.activity.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF))
        }

        bluetooth(false)
        rule.onNodeWithText("Bluetooth is off").assertIsDisplayed()
        rule.onNodeWithText("Photos").assertIsNotEnabled()
        rule.onNodeWithText("Files").assertIsNotEnabled()
        rule.onNodeWithText("Visible to others").assertDoesNotExist()
        rule.onNodeWithText("Turn on Bluetooth").performClick()
        // The button must start the system request to enable Bluetooth.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(rule.activity).nextStartedActivity.action)

        bluetooth(true)
        rule.onNodeWithText("Bluetooth is off").assertDoesNotExist()
        rule.onNodeWithText("Photos").assertIsEnabled()
        rule.onNodeWithText("Files").assertIsEnabled()
    }

    @Test
    fun pickedFilesAreResolvedAndSendScreenOpens() {
        val activity = rule.activity
        // The test picks three items: a real file under filesDir, a content URI backed by a
        // registered stream, and a file URI that does not exist.
        val file = File(activity.filesDir, "notes.txt").apply { writeText("notes") }
        val photo = Uri.parse("content://com.example.photos/photo.jpg")
        shadowOf(activity.contentResolver).registerInputStream(photo, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        val missing = Uri.fromFile(File(activity.filesDir, "missing.bin"))

        rule.pickFiles(Uri.fromFile(file), photo, missing)

        // Only two of the three resolve, because the missing file is dropped.
        rule.onNodeWithText("Send 2 files").assertIsDisplayed()
        val copy = File(activity.cacheDir, "photo.jpg")
        // A file URI keeps its own path, while the content URI is copied into cacheDir under its
        // last path segment. Both keep pick order.
        assertEquals(listOf(file.path, copy.path), activity.selectedFiles.value)
        assertArrayEquals(byteArrayOf(1, 2, 3), copy.readBytes())

        rule.onNodeWithContentDescription("Back").performClick()
        // Back returns to the start screen.
        rule.onNodeWithText("Coming soon").assertIsDisplayed()
    }

    @Test
    fun receiveButtonMakesThisDeviceVisibleToDiscovery() {
        val seen = CopyOnWriteArrayList<Device>()
        // A separate discovery in the test process records every device it hears about, to show
        // that this device is visible.
        val discovery = InternalDiscovery(object : DeviceListUpdateDelegate {
            override fun deviceAdded(value: Device) {
                seen.add(value)
            }

            override fun deviceRemoved(deviceId: String) {}
        })
        discovery.start()
        try {
            rule.waitForText("Alice")
            rule.onNodeWithText("Visible to others").performClick()
            // currentDevice must be set by now, and the wait matches both its id and the stored
            // name.
            val id = MainActivity.currentDevice!!.id
            rule.waitUntil(10_000) { seen.any { it.id == id && it.name == "Alice" } }
        } finally {
            // Stop and close run in finally, so a failed wait does not leave discovery running.
            discovery.stop()
            discovery.close()
        }
    }

    @Test
    fun comingSoonOpensDownloads() {
        rule.onNodeWithText("Coming soon").performClick()
        assertEquals("android.intent.action.VIEW_DOWNLOADS", shadowOf(rule.activity).nextStartedActivity.action)
    }
}

@RunWith(AndroidJUnit4::class)
class NameChangeTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(launchSetup(null)).around(rule)

    @Test
    fun firstLaunchAsksForNameThenRenamesAndAdvertises() {
        rule.waitForText("Update your name")
        rule.onNodeWithText("Receive").assertIsDisplayed()
        rule.onNodeWithText("Save").assertIsNotEnabled()
        // Blank input keeps Save disabled.
        rule.onNodeWithText("Your Name").performTextInput("   ")
        rule.onNodeWithText("Save").assertIsNotEnabled()
        rule.onNodeWithText("Your Name").performTextReplacement("Bob")
        rule.onNodeWithText("Save").assertIsEnabled().performClick()

        // The rename reaches the nearby server asynchronously, so the test polls getDeviceName
        // instead of checking it once.
        rule.waitUntil(5_000) { MainActivity.nearbyServer?.getDeviceName() == "Bob" }
        rule.onNodeWithText("Update your name").assertDoesNotExist()
        rule.onNodeWithText("Bob").assertIsDisplayed()
        rule.onNodeWithText("Visible to others").assertIsDisplayed()

        // A new activity reads the stored name and does not ask again.
        rule.activityRule.scenario.recreate()
        rule.waitForText("Bob")
        rule.onNodeWithText("Update your name").assertDoesNotExist()
    }
}
