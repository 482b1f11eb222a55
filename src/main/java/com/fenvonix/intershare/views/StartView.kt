/*
 * Draws the app's start screen and turns a photo or file pick into a send request. A top bar menu
 * shows the app version and can save logs. The background tint, the Bluetooth notice, the receive
 * card and the enabled state of the share buttons all follow bluetoothEnabled. Both pickers pass
 * their URIs to handleFilePicking. It writes the resolved paths into the shared selectedFileUri
 * state, refills the shared devices list from discovery and only then navigates to "send". Surface
 * places its children in a Box, so the sibling Columns below are drawn over one another in order.
 */
package com.fenvonix.intershare.views

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.FolderOff
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.fenvonix.intershare.UserPreferencesManager
import com.fenvonix.intershare.getPathFromUri
import com.fenvonix.intershare.saveLogsToTxtFile
import com.fenvonix.intershare_sdk.Device
import com.fenvonix.intershare_sdk.Discovery

/**
 * Reads versionName from the package manager's entry for this app's own package. If the package
 * lookup throws NameNotFoundException, it returns "Unknown".
 */
fun getAppVersion(context: Context): String {
    return try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName!!
    } catch (e: PackageManager.NameNotFoundException) {
        "Unknown"
    }
}

// Main Composable for the Start View
@Composable
fun StartView(
    userPreferencesManager: UserPreferencesManager,
    discovery: Discovery,
    devices: SnapshotStateList<Device>,
    navController: NavHostController,
    selectedFileUri: MutableState<List<String>>,
    bluetoothEnabled: Boolean,
    serverStarted: Boolean
) {
    // The scroll state is remembered, so it survives recomposition. The same behavior is passed to
    // the Scaffold's nestedScroll and to LargeTopAppBar, which lets the large bar respond to
    // scrolling of the content.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    val context = LocalContext.current

    // Remember menu state
    val isExpanded = remember { mutableStateOf(false) }

    // The transparent background and zIndex of 2 make the Scaffold composite above siblings that
    // have a lower z-index. The gradient stays visible because the Surface inside paints it.
    Scaffold(
        modifier = Modifier
            .nestedScroll(scrollBehavior.nestedScrollConnection)
            .background(Color.Transparent)
            .zIndex(2f),
        topBar = {
            LargeTopAppBar(
                title = {
                    Text("InterShare")
                },
                actions = {
                    IconButton(onClick = { isExpanded.value = !isExpanded.value }) {
                        Icon(Icons.Default.MoreVert, contentDescription = "More")
                    }

                    DropdownMenu(
                        expanded = isExpanded.value,
                        onDismissRequest = { isExpanded.value = false },
                        modifier = Modifier.widthIn(min = 250.dp)
                    ) {
                        // getAppVersion runs each time the menu content composes. That only
                        // happens while isExpanded is true, so the lookup is skipped when the menu
                        // is closed.
                        Text("App Version: ${getAppVersion(context)}",
                            modifier = Modifier
                                .padding(horizontal = 16.dp, vertical = 8.dp)
                                .background(Color.Transparent))
                        HorizontalDivider()

                        // The click does not reset isExpanded, so the menu stays open after the
                        // logs are saved.
                        DropdownMenuItem(text = { Text("Save logs to file") }, onClick = {
                            saveLogsToTxtFile(context)
                        })
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                    titleContentColor = MaterialTheme.colorScheme.primary,
                ),
                scrollBehavior = scrollBehavior,
            )
        }
    ) { innerPadding ->
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            // Background gradients
            Column {
                    // The 300dp gradient is the first child of the Surface and is drawn beneath
                    // the later Columns. It switches between the Start and Error palettes whenever
                    // bluetoothEnabled changes, because StartView recomposes with the new value.
                    DynamicBackgroundGradient(300.dp, if (bluetoothEnabled) DynamicBackgroundGradientColors.Start else DynamicBackgroundGradientColors.Error)
            }

            // The top padding is the Scaffold's top inset minus 10dp. For example, an inset of
            // 152dp places the name dialog at 142dp, so it sits slightly under the app bar's
            // bottom edge.
            Column(
                modifier = Modifier.padding(
                    top = innerPadding.calculateTopPadding() - 10.dp,
                    start = 15.dp,
                    end = 15.dp,
                )
            ) {
                // Both flags are passed through unchanged, so the dialog receives the same
                // Bluetooth and server state this screen uses.
                NameChangeDialog(userPreferencesManager, bluetoothEnabled, serverStarted)
            }

            // Show Bluetooth state view only if necessary
            if (!bluetoothEnabled) {
                // This Column is composed only while Bluetooth is off. It has no size modifier, so
                // it wraps BluetoothStateView instead of filling the screen.
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    BluetoothStateView(context = context)
                }
            }

            // Main content
            Column(
                modifier = Modifier
                .fillMaxSize()
                .padding(
                    top = 20.dp,
                    start = 20.dp,
                    end = 20.dp,
                    bottom = 20.dp + innerPadding.calculateBottomPadding()
                ),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // The receive card appears only while Bluetooth is on. It is the first child of
                // the bottom-aligned Column, so it sits above the "Share" label.
                if (bluetoothEnabled) {
                    Card(
                        modifier = Modifier.padding(bottom = 20.dp),
                        shape = RoundedCornerShape(50.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceContainer
                        )
                    ) {
                        ReceiveButton()
                    }
                }

                Text("Share", modifier = Modifier.padding(bottom = 10.dp).alpha(0.8F), fontSize = 15.sp, fontWeight = FontWeight.Bold)

                // File picker launchers
                val filePickerLauncher = rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.GetMultipleContents(),
                    onResult = { fileUris: List<Uri> ->
                        handleFilePicking(fileUris, context, discovery, navController, selectedFileUri, devices)
                    }
                )

                // Both launchers are created on every composition, not inside a button's onClick,
                // because rememberLauncherForActivityResult is a composable call. A cancelled pick
                // delivers an empty list, which handleFilePicking ignores.
                val mediaPickerLauncher = rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.PickMultipleVisualMedia(),
                    onResult = { imageUris: List<Uri> ->
                        handleFilePicking(imageUris, context, discovery, navController, selectedFileUri, devices)
                    }
                )

                // Share files buttons
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceBetween,
                    modifier = Modifier.fillMaxWidth()

                ) {
                    // Each share button has weight 1, so the two buttons split the row width
                    // equally around the fixed 10dp spacer. Both are disabled while Bluetooth is
                    // off. This picker is limited to images and videos.
                    Button(
                        onClick = { mediaPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)) },
                        modifier = Modifier
                            .height(60.dp)
                            .weight(1.0f),
                        enabled = bluetoothEnabled,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.secondary
                        )
                    ) {
                        Icon(Icons.Outlined.PhotoCamera, "Photo")
                        Spacer(modifier = Modifier.width(10.dp))
                        Text("Photos")
                    }

                    Spacer(modifier = Modifier.width(10.dp))

                    Button(
                        onClick = { filePickerLauncher.launch("*/*") },
                        modifier = Modifier
                            .height(60.dp)
                            .weight(1.0f),
                        enabled = bluetoothEnabled,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.secondary
                        )
                    ) {
                        Icon(Icons.Outlined.Folder, "Files")
                        Spacer(modifier = Modifier.width(10.dp))
                        Text("Files")
                    }
                }

                Spacer(modifier = Modifier.height(10.dp))

                // This button is not tied to bluetoothEnabled, so it stays clickable in every
                // state. The intent asks the system to show its downloads view.
                FilledTonalButton(
                    onClick = {
                        val intent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
                        context.startActivity(intent)
                    },
                    modifier = Modifier
                        .height(60.dp)
                        .fillMaxWidth()
                ) {
                    Icon(Icons.Outlined.FolderOff, "Favorites")
                    Spacer(modifier = Modifier.width(10.dp))
                    Text("Coming soon")
                }
            }
        }
    }
}

// Helper function for handling file/image picking
private fun handleFilePicking(
    uris: List<Uri>,
    context: Context,
    discovery: Discovery,
    navController: NavHostController,
    selectedFileUri: MutableState<List<String>>,
    modifiedDevices: MutableList<Device>
) {
    // URIs that getPathFromUri cannot resolve return null and are dropped. For example, picking
    // three items where one has no path leaves a list of two paths.
    val pathList = uris.mapNotNull { getPathFromUri(context, it) }
    // An empty list, from a cancelled pick or because no URI resolved, leaves the selection, the
    // device list and the current screen unchanged.
    if (pathList.isNotEmpty()) {
        // The new paths replace any earlier selection instead of being appended. They are written
        // before navigation, so the state already holds them when the "send" destination composes.
        selectedFileUri.value = pathList
        // The list is cleared and refilled in place instead of being replaced. The caller's
        // SnapshotStateList therefore keeps its identity, and composables observing it see one
        // fresh snapshot of discovery's devices.
        modifiedDevices.clear()
        modifiedDevices.addAll(discovery.getDevices())
        // Navigation happens only after the selection and device list are updated, and only when
        // at least one path resolved.
        navController.navigate("send")
    }
}
