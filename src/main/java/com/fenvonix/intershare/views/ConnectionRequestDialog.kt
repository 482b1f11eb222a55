/*
 * Shows who is sending and what they are sending, taken from the request's sender and transfer
 * intent. The user's choice goes to the caller's callbacks, which decide what happens next.
 */
package com.fenvonix.intershare.views

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.fenvonix.intershare.toHumanReadableSize
import com.fenvonix.intershare_sdk.ConnectionRequest

/**
 * Asks whether to accept an incoming transfer.
 */
@Composable
fun ConnectionRequestDialog(request: ConnectionRequest, onAccept: () -> Unit, onDecline: () -> Unit) {
    // Both getters call into native code, so each is read once per request rather than on every
    // recomposition.
    val sender = remember(request) { request.sender }
    val intent = remember(request) { request.fileTransferIntent }
    // A single file name takes priority; otherwise the count is shown, as in "3 files". With no
    // intent the text reads "0 files", and the size shows as "0 B".
    val what = intent?.fileName ?: "${intent?.fileCount ?: 0uL} files"

    // Only the buttons close it.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = { Button(onClick = onAccept) { Text("Accept") } },
        dismissButton = { FilledTonalButton(onClick = onDecline) { Text("Decline") } },
        title = { Text("Incoming files") },
        text = { Text("${sender.name} wants to send you $what (${toHumanReadableSize(intent?.fileSize)})") }
    )
}
