/*
 * Turns a picked URI into a path on disk: file URIs give their own path, and anything else is
 * copied from the content resolver into a new cache file.
 */
package com.weldevel.app.utils

import android.content.Context
import android.net.Uri
import java.io.File

/** A file path for picked content: file URIs as they are, other content copied to the app's cache. */
object FilePathResolver {
    @JvmStatic
    fun getFilePath(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        // If the resolver cannot open the URI, the result is null and no file is made.
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val file = File(context.cacheDir, "picked_" + System.currentTimeMillis() + ".jpg")
        // use closes both streams even if the copy fails; the millisecond timestamp gives each
        // copy its own name.
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.absolutePath
    }
}
