/*
 * Each class keeps only the newest state reported through progressChanged, starting from Unknown.
 * Any composable that reads state redraws on every report; SendView, for one, hides its ring while
 * the state is still Unknown.
 */
package com.fenvonix.intershare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.fenvonix.intershare_sdk.ReceiveProgressDelegate
import com.fenvonix.intershare_sdk.ReceiveProgressState
import com.fenvonix.intershare_sdk.SendProgressDelegate
import com.fenvonix.intershare_sdk.SendProgressState

// The SDK reports progress on its own threads; Compose state lets the views follow it.

class ReceiveProgress : ReceiveProgressDelegate {
    var state: ReceiveProgressState by mutableStateOf(ReceiveProgressState.Unknown)

    override fun progressChanged(progress: ReceiveProgressState) {
        state = progress
    }
}

class SendProgress : SendProgressDelegate {
    var state: SendProgressState by mutableStateOf(SendProgressState.Unknown)

    override fun progressChanged(progress: SendProgressState) {
        state = progress
    }
}
