/*
 * Connects over an insecure L2CAP channel to a peripheral that BLECentralManager found, then hands
 * the wrapped socket to InternalNearbyServer in the background.
 */
package com.fenvonix.intershare_sdk.bluetoothLowEnergy

import android.os.Build
import androidx.annotation.RequiresApi
import com.fenvonix.intershare_sdk.InternalNearbyServer
import com.fenvonix.intershare_sdk.L2CapDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class L2CAPClientManager(
    private val internalHandler: InternalNearbyServer
) : L2CapDelegate {
    @RequiresApi(Build.VERSION_CODES.S)
    override fun openL2capConnection(connectionId: String, peripheralUuid: String, psm: UInt) {
        // Matched by address; an unknown peripheral returns silently, opening nothing.
        val device = BLECentralManager.discoveredPeripherals.firstOrNull {
            it.address == peripheralUuid
        } ?: return

        val socket = device.createInsecureL2capChannel(psm.toInt())
        try {
            socket.connect()
        } catch (e: Exception) {
            // Close the socket before rethrowing so a failed connect leaves nothing open.
            socket.close()
            throw e
        }

        val stream = L2CAPStream(socket)
        // Returns right after connecting; handling continues on an IO coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            internalHandler.handleIncomingBleConnection(connectionId, stream)
        }
    }
}
