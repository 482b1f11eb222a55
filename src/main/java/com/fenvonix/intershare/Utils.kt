/*
 * File and text helpers: the folder where downloads land, turning a picked URI into a readable
 * path, dumping the device log and formatting byte counts.
 */
package com.fenvonix.intershare

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.widget.Toast
import java.io.File
import java.io.IOException

/**
 * Where received files and saved logs go: the app's own Downloads folder.
 */
fun getDownloadDir(context: Context): File =
    (context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(context.filesDir, "Downloads")).apply { mkdirs() }

/**
 * A path the native side can read for a picked file, or null. Content URIs are copied into the
 * cache directory under their display name.
 */
fun getPathFromUri(context: Context, uri: Uri): String? = when (uri.scheme) {
    // A file URI is used as it stands only when its path can be read; otherwise the result is
    // null.
    ContentResolver.SCHEME_FILE -> uri.path?.takeIf { File(it).canRead() }
    ContentResolver.SCHEME_CONTENT -> try {
        // The name comes from DISPLAY_NAME, or else from the last path segment. File(name).name
        // keeps only the final component, so the copy always lands directly in the cache
        // directory. An earlier copy with the same name is overwritten.
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
            ?: uri.lastPathSegment
        val file = File(context.cacheDir, File(name!!).name)
        context.contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        file.absolutePath
    } catch (e: Exception) {
        // Missing name, no stream, no permission or a failed read.
        null
    }
    else -> null
}

/**
 * Writes the device log (logcat -d) to a text file and tells the user where it is.
 */
fun saveLogsToTxtFile(context: Context) {
    val message = try {
        // With -d, logcat dumps the current log and exits, so readText reaches the end of the
        // stream.
        val process = Runtime.getRuntime().exec(arrayOf("logcat", "-d"))
        val log = process.inputStream.bufferedReader().use { it.readText() }
        process.waitFor()
        // The timestamp in milliseconds gives each dump its own file.
        val file = File(getDownloadDir(context), "intershare-logs-${System.currentTimeMillis()}.txt")
        file.writeText(log)
        "Logs saved to ${file.absolutePath}"
    } catch (e: IOException) {
        "Could not save logs: ${e.message}"
    }
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

fun toHumanReadableSize(bytes: ULong?): String {
    var size = (bytes ?: 0uL).toDouble()
    // Examples: 500 gives "500 B" and null gives "0 B". 1536 is divided once to 1.5 and becomes
    // "1.5 KB".
    if (size < 1024) return "${bytes ?: 0uL} B"
    val units = listOf("KB", "MB", "GB", "TB")
    var unit = -1
    // Stops at TB, so 2048 TB stays "2048.0 TB". The decimal separator follows the default locale.
    while (size >= 1024 && unit < units.size - 1) {
        size /= 1024
        unit++
    }
    return String.format("%.1f %s", size, units[unit])
}
