/*
 * Launches MainActivity under Robolectric with Bluetooth reported as on, waits for Compose to
 * settle, and prints every non-blank text in the semantics tree. When native graphics are active,
 * it then renders the activity's decor view into a PNG through the savePng extension, and does the
 * same for the newest dialog if one is open.
 */
package com.fenvonix.intershare

import android.bluetooth.BluetoothAdapter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Not a test: starts the app under Robolectric, prints the text on the screen and writes
 * target/screenshots/app.png (and dialog.png when a dialog is open). Surefire's default includes
 * skip it; run it with `mvn -q test -Dtest=RunApp`. The PNGs need native graphics, which the pom's
 * native-graphics profile turns on for it on x86_64 only (the pinned native runtime has no Arm build).
 */
@RunWith(AndroidJUnit4::class)
class RunApp {
    /**
     * An empty rule, because ActivityScenario starts the activity itself; the rule is used only to
     * wait for idle and to query nodes.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun run() {
        // As on a phone with Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)

        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitForIdle()
            // The unmerged tree is searched so that each Text node is read on its own rather than
            // folded into a clickable parent; a node may carry several strings, and all of them
            // are kept.
            val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes()
                .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
                .filter { it.isNotBlank() }
            println("Screen text:\n" + texts.joinToString("\n") { "  $it" })

            // Drawing is attempted only in native mode; in any other mode the run ends after the
            // text dump.
            if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) != GraphicsMode.Mode.NATIVE) {
                println("No screenshot written on this machine: Robolectric's native graphics run only on x86_64.")
                return
            }
            scenario.onActivity { activity ->
                println("Screenshot written to ${activity.window.decorView.savePng("app")}")
                // getLatestDialog is null when no dialog was shown, so dialog.png is written only
                // when one exists.
                ShadowDialog.getLatestDialog()?.window?.decorView?.let {
                    println("Dialog screenshot written to ${it.savePng("dialog")}")
                }
            }
        }
    }

    // Draws the view into a software bitmap (captureToImage() times out under Robolectric).
    private fun View.savePng(name: String): File {
        // The intershare.screenshotDir system property overrides the folder, and mkdirs creates it
        // if it is absent.
        val dir = File(System.getProperty("intershare.screenshotDir") ?: "target/screenshots").apply { mkdirs() }
        val file = File(dir, "$name.png")
        // The bitmap takes the view's current laid-out size, and a zero width or height would make
        // createBitmap throw; PNG is lossless, so the quality of 100 below has no effect.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
