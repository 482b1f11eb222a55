/*
 * A button that starts advertising through MainActivity's shared routine and shows whether this
 * device is already visible. It reads the shared serverStarted state, so it redraws when the
 * server starts or when a failed start clears the flag again.
 */
package com.fenvonix.intershare.views

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenvonix.intershare.MainActivity

/**
 * The pill in the receive card: makes this device visible to senders.
 */
@Composable
fun ReceiveButton() {
    val visible = MainActivity.serverStarted.value

    TextButton(
        onClick = { MainActivity.startAdvertising() },
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp)
    ) {
        Icon(if (visible) Icons.Outlined.Visibility else Icons.Outlined.VisibilityOff, contentDescription = null)
        Spacer(modifier = Modifier.width(10.dp))
        Text(if (visible) "Visible to others" else "Receive")
    }
}
