/*
 * The send screen: a large top bar with the file count and a back arrow, then one row per nearby
 * device other than this one. Each row keeps its own send progress, error text and busy flag.
 * Tapping a row calls the shared server's sendFiles on a background coroutine. Progress drives an
 * animated ring around the device's initial, and a failure shows the exception's class name under
 * the device name.
 */
package com.fenvonix.intershare.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.fenvonix.intershare.MainActivity
import com.fenvonix.intershare.R
import com.fenvonix.intershare.SendProgress
import com.fenvonix.intershare_sdk.Device
import com.fenvonix.intershare_sdk.SendProgressState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Lists the nearby devices; tapping one sends the selected files to it.
 */
@Composable
fun SendView(devices: SnapshotStateList<Device>, selectedFiles: List<String>, navController: NavHostController) {
    // The system back gesture pops the route, just as the arrow does.
    BackHandler(true) {
        navController.popBackStack()
    }

    Scaffold(
        topBar = {
            LargeTopAppBar(
                title = { Text(if (selectedFiles.size == 1) "Send 1 file" else "Send ${selectedFiles.size} files") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_arrow_back),
                            contentDescription = stringResource(R.string.back)
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                    titleContentColor = MaterialTheme.colorScheme.primary,
                ),
            )
        }
    ) { innerPadding ->
        // The list can hold this device itself (from discovery.getDevices()) or repeat an id.
        val others = devices.filter { it.id != MainActivity.currentDevice?.id }.distinctBy { it.id }

        // The hint appears while the filtered list is empty, and the empty LazyColumn is still
        // laid out beneath it.
        if (others.isEmpty()) {
            Text("Looking for nearby devices...", modifier = Modifier.padding(innerPadding).padding(20.dp).alpha(0.7f))
        }

        LazyColumn(modifier = Modifier.padding(innerPadding)) {
            // Rows are keyed by device id, so each device keeps its remembered progress and error
            // when the list reorders or grows.
            items(others, key = { it.id }) { device ->
                DeviceItem(device, selectedFiles)
            }
        }
    }
}

@Composable
private fun DeviceItem(device: Device, selectedFiles: List<String>) {
    // Remembered without keys, so this state lasts as long as the row stays in composition under
    // its id.
    val progress = remember { SendProgress() }
    val error = remember { mutableStateOf<String?>(null) }
    val sending = remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !sending.value) {
                // The row is disabled while sending, so it never starts two transfers at once. The
                // finally block re-enables it whatever the outcome.
                sending.value = true
                error.value = null
                // Not tied to this screen: leaving it does not cancel the transfer.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        // With no shared server the call is skipped, and the row returns to idle
                        // without showing an error.
                        MainActivity.nearbyServer?.sendFiles(device, selectedFiles, progress)
                    } catch (e: Exception) {
                        // ConnectErrors name the reason, e.g. "Declined".
                        error.value = e.javaClass.simpleName
                    } finally {
                        sending.value = false
                    }
                }
            }
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The ring appears once the SDK has reported any state other than Unknown.
        AnimatedCircularProgressIndicator(
            progress = progress,
            progressIndicatorColor = MaterialTheme.colorScheme.primary,
            completedColor = Color(0xFF43A047),
            showProgress = progress.state != SendProgressState.Unknown
        ) {
            Box(
                modifier = Modifier
                    .size(60.dp)
                    .background(Color(0xFFD32F2F), shape = CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = device.name.take(1).uppercase(Locale.getDefault()),
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        Spacer(modifier = Modifier.width(15.dp))

        Column {
            Text(device.name, fontWeight = FontWeight.Bold)
            error.value?.let {
                Text(it, color = Color(0xFFFF3333))
            }
        }
    }
}
