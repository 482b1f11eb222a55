/*
 * Runs the whole app in one activity. It builds the native nearby server for this device, plus a
 * discovery that fills a Compose device list, then shows three navigation routes and an
 * accept-or-decline dialog. The companion object publishes the server, this device and the started
 * flag so that views outside the activity can send files and start advertising. An incoming
 * request moves from the server delegate into pendingRequest, then through the dialog into
 * receiving, and on to the receive route. onDestroy undoes what onCreate set up: the Bluetooth
 * receiver, the discovery and the server.
 */
package com.fenvonix.intershare

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.fenvonix.intershare.views.ConnectionRequestDialog
import com.fenvonix.intershare.views.ReceiveContentView
import com.fenvonix.intershare.views.SendView
import com.fenvonix.intershare.views.StartView
import com.fenvonix.intershare_sdk.ConnectionRequest
import com.fenvonix.intershare_sdk.Device
import com.fenvonix.intershare_sdk.DeviceListUpdateDelegate
import com.fenvonix.intershare_sdk.Discovery
import com.fenvonix.intershare_sdk.InternalNearbyServer
import com.fenvonix.intershare_sdk.NearbyConnectionDelegate
import com.fenvonix.intershare_sdk.bluetoothLowEnergy.L2CAPClientManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.UUID

class MainActivity : ComponentActivity() {
    companion object {
        /**
         * Set in onCreate and cleared in onDestroy only while this activity's server is still the
         * published one. SendView compares its id to leave this device out of the list.
         */
        var currentDevice: Device? = null
        var nearbyServer: InternalNearbyServer? = null

        // True once this device is visible to senders; StartView and ReceiveButton follow it.
        val serverStarted = mutableStateOf(false)

        /**
         * Returns early when there is no server or when the server has already started. The flag
         * is set before the background start, so repeated taps launch the server once. A start
         * that throws sets the flag back to false, and a later tap can try again.
         */
        fun startAdvertising() {
            val server = nearbyServer ?: return
            if (serverStarted.value) return

            serverStarted.value = true
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    server.start()
                } catch (e: Exception) {
                    serverStarted.value = false
                }
            }
        }
    }

    /**
     * Both are created in onCreate; onDestroy stops and then closes them.
     */
    private lateinit var server: InternalNearbyServer
    private lateinit var discovery: Discovery
    private val devices = mutableStateListOf<Device>()
    /**
     * Paths of the files to send. It is passed to StartView as mutable state and read by the send
     * route.
     */
    internal val selectedFiles = mutableStateOf(listOf<String>())
    private val bluetoothEnabled = mutableStateOf(false)
    private val pendingRequest = mutableStateOf<ConnectionRequest?>(null)
    /**
     * The accepted request and its progress. It is set in onAccept before navigating, so the
     * receive route has something to show. While it is null, that route draws nothing.
     */
    private val receiving = mutableStateOf<Pair<ConnectionRequest, ReceiveProgress>?>(null)

    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any state other than on counts as disabled, including turning on and turning off. A
            // missing extra gives ERROR, which also counts as disabled.
            bluetoothEnabled.value = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val userPreferencesManager = UserPreferencesManager(this)
        // Starts with an empty name. The stored name is filled in below before advertising.
        val device = Device(deviceId(), "", 0)

        server = InternalNearbyServer(device, getDownloadDir(this).absolutePath, object : NearbyConnectionDelegate {
            override fun receivedConnectionRequest(request: ConnectionRequest) {
                pendingRequest.value = request
            }
        }, cacheDir.absolutePath)
        server.addL2CapClient(L2CAPClientManager(server))
        currentDevice = device
        nearbyServer = server
        // A new activity has a new server that has not started yet, so the shared flag is reset
        // here.
        serverStarted.value = false

        // Callbacks come from native threads; the list is changed on the main thread only and
        // never lists this device itself.
        discovery = Discovery(this, object : DeviceListUpdateDelegate {
            override fun deviceAdded(value: Device) = runOnUiThread {
                // Example: a second report for an id already in the list replaces the entry at the
                // same index, so a renamed device updates in place. Reports carrying this device's
                // own id are dropped.
                val index = devices.indexOfFirst { it.id == value.id }
                when {
                    value.id == device.id -> {}
                    index >= 0 -> devices[index] = value
                    else -> devices.add(value)
                }
            }

            override fun deviceRemoved(deviceId: String) = runOnUiThread {
                devices.removeAll { it.id == deviceId }
            }
        })
        discovery.startScanning()

        // The initial state is read once, and a missing manager or adapter counts as off. Later
        // changes arrive through bluetoothReceiver.
        bluetoothEnabled.value = getSystemService(BluetoothManager::class.java)?.adapter?.isEnabled == true
        // Registered as not exported, so other apps cannot send to it while system broadcasts
        // still arrive.
        ContextCompat.registerReceiver(this, bluetoothReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED)

        // With a stored name this device is visible right away; otherwise NameChangeDialog asks.
        lifecycleScope.launch {
            // first() takes only the name stored right now; later renames are not followed here.
            val name = userPreferencesManager.deviceNameFlow.first()
            if (!name.isNullOrBlank()) {
                device.name = name
                // The named device is handed to the server before startAdvertising runs, so the
                // advertised device carries the name.
                server.changeDevice(device)
                startAdvertising()
            }
        }

        setContent {
            MaterialTheme(colorScheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme()) {
                val navController = rememberNavController()

                NavHost(navController = navController, startDestination = "start") {
                    composable("start") {
                        // bluetoothEnabled and serverStarted are read here, so this route
                        // recomposes when either one changes.
                        StartView(userPreferencesManager, discovery, devices, navController, selectedFiles, bluetoothEnabled.value, serverStarted.value)
                    }
                    composable("send") {
                        SendView(devices, selectedFiles.value, navController)
                    }
                    composable("receive") {
                        receiving.value?.let { (request, progress) ->
                            ReceiveContentView(progress, navController, request)
                        }
                    }
                }

                // Shown over whichever route is current while a request waits. Both buttons clear
                // pendingRequest first, so the dialog closes at once.
                pendingRequest.value?.let { request ->
                    ConnectionRequestDialog(
                        request,
                        onAccept = {
                            pendingRequest.value = null
                            val progress = ReceiveProgress()
                            request.setProgressDelegate(progress)
                            receiving.value = request to progress
                            navController.navigate("receive")
                            // accept() blocks until the transfer ends.
                            CoroutineScope(Dispatchers.IO).launch {
                                // The progress delegate is attached before accept() runs, so
                                // updates from the start of the transfer reach the receive view.
                                // Any exception from accept is dropped by runCatching.
                                runCatching { request.accept() }
                            }
                        },
                        onDecline = {
                            pendingRequest.value = null
                            CoroutineScope(Dispatchers.IO).launch {
                                // Declining also runs off the main thread. A failure is ignored,
                                // and the dialog is already gone.
                                runCatching { request.decline() }
                            }
                        }
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        // The receiver is removed first. Discovery and the server are each stopped before they are
        // closed.
        unregisterReceiver(bluetoothReceiver)
        discovery.stopScanning()
        discovery.close()
        server.stop()
        server.close()
        // Clears the shared references only when no newer activity has replaced them, because a
        // new instance's onCreate can run before the old onDestroy.
        if (nearbyServer === server) {
            nearbyServer = null
            currentDevice = null
        }
        super.onDestroy()
    }

    // A random id kept for this installation.
    private fun deviceId(): String {
        // Example: the first call finds no id, creates a random UUID string, stores it with
        // apply() and returns it. Later calls return that same string until the app's data is
        // cleared.
        val preferences = getSharedPreferences("device", MODE_PRIVATE)
        return preferences.getString("id", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("id", it).apply() }
    }
}
