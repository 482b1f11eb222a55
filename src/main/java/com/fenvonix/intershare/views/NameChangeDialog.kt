/*
 * Shows the device name as a tonal button with a red circular initial, and opens a dialog for
 * editing that name. A coroutine started once collects the stored name from UserPreferencesManager
 * into remembered state. The button label and the dialog's text field both read and write that
 * state. When the stored name is null or blank, the dialog opens by itself, and only Save can
 * close it. Save is enabled only while the trimmed input is non-empty, and saving persists the
 * name before pushing it to MainActivity's current device and nearby server.
 */
package com.fenvonix.intershare.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fenvonix.intershare.MainActivity
import com.fenvonix.intershare.UserPreferencesManager

import java.util.Locale

import kotlinx.coroutines.launch

@Composable
fun NameChangeDialog(userPreferencesManager: UserPreferencesManager, enabled: Boolean, serverStarted: Boolean) {
    val coroutineScope = rememberCoroutineScope()
    // Set true by the button and by the collector on a blank stored name, and set false only by
    // the save coroutine.
    val showDialog = remember { mutableStateOf(false) }
    // Holds both the last stored name and the unsaved text being typed, so the button label
    // follows edits live before Save.
    val userName = remember { mutableStateOf("") }
    val saveButtonEnabled = remember { mutableStateOf(false) }

    // Keyed on a constant, so collection starts once when this composable enters composition and
    // is cancelled when it leaves; each later emission overwrites any text being edited.
    LaunchedEffect (true) {
        userPreferencesManager.deviceNameFlow.collect { newUserName ->
            userName.value = newUserName ?: ""
            saveButtonEnabled.value = userName.value.trim().isNotEmpty()

            // A blank stored name, such as "   ", forces the dialog open so the user must choose a
            // name.
            if (userName.value.trim().isEmpty()) {
                showDialog.value = true
            }
        }
    }

    FilledTonalButton(
        onClick = {
            showDialog.value = true
        },
        contentPadding = PaddingValues(start = 7.dp, top = 7.dp, bottom = 7.dp, end = 15.dp),
        modifier = Modifier.padding(vertical = 0.dp, horizontal = 0.dp).defaultMinSize(1.dp, 1.dp),
        enabled = enabled,
        content = {
            Row (verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(30.dp)
                        .background(Color(0xFFD32F2F), shape = CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // Takes the untrimmed first character, so "ana" shows "A" and " ana" shows a
                    // blank; an empty name leaves the circle empty.
                    val initial = if (userName.value.isNotEmpty()) {
                        userName.value.first().toString().uppercase(Locale.getDefault())
                    } else {
                        ""
                    }

                    Text(
                        text = initial,
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                Spacer(modifier = Modifier.width(8.dp))
                Text(text = userName.value, style = MaterialTheme.typography.bodyMedium)
            }
        },
    )

    if (showDialog.value) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                Button(
                    onClick = {
                        coroutineScope.launch {
                            // Persists the text as typed, without trimming; the saved value then
                            // arrives again through deviceNameFlow and resets userName.
                            userPreferencesManager.saveDeviceName(userName.value)

                            // With no current device the name is only persisted, and the dialog
                            // still closes below.
                            if (MainActivity.currentDevice != null) {
                                MainActivity.currentDevice!!.name = userName.value
                                MainActivity.nearbyServer?.changeDevice(MainActivity.currentDevice!!)

                                // serverStarted is the parameter value from the composition that
                                // built this click handler, not a live reading.
                                if (!serverStarted) {
                                    MainActivity.startAdvertising()
                                }
                            }

                            showDialog.value = false
                        }
                    },
                    content = { Text("Save") },
                    enabled = saveButtonEnabled.value
                )
            },
            title = { Text(text = "Update your name") },
            text = {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text("You will be visible to others with this name.", modifier = Modifier.padding(PaddingValues(bottom = 20.dp)))
                    TextField(
                        value = userName.value,
                        onValueChange = {
                            userName.value = it
                            saveButtonEnabled.value = userName.value.trim().isNotEmpty()
                        },
                        label = { Text("Your Name") },
                        singleLine = true
                    )
                }
            }
        )
    }
}
