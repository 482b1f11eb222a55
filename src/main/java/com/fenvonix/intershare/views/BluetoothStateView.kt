/*
 * Full-screen notice for when Bluetooth is off: an icon, a title, an explanation and a button that
 * asks the system to turn Bluetooth on. The button starts the system enable request through the
 * given context. When permission is missing, that start throws SecurityException and a toast sends
 * the user to settings. The view keeps no state and does not watch the adapter itself.
 */
package com.fenvonix.intershare.views

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BluetoothDisabled
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun BluetoothStateView(context: Context) {
    // Centres its children both vertically and horizontally within the padded screen.
    Column(
        modifier = Modifier.fillMaxSize().padding(20.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.Outlined.BluetoothDisabled, contentDescription = null, modifier = Modifier.size(40.dp))
        Text("Bluetooth is off", fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 10.dp))
        Text(
            "Turn on Bluetooth to find nearby devices and to receive files.",
            modifier = Modifier.padding(vertical = 10.dp).alpha(0.7f),
            textAlign = TextAlign.Center
        )
        Button(onClick = {
            // From Android 12 on, the request needs the BLUETOOTH_CONNECT permission.
            try {
                // Opens the system prompt without waiting for a result. MainActivity's broadcast
                // receiver picks up the resulting state change.
                context.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            } catch (e: SecurityException) {
                Toast.makeText(context, "Allow InterShare to use Bluetooth in the settings", Toast.LENGTH_LONG).show()
            }
        }) {
            Text("Turn on Bluetooth")
        }
    }
}
