package com.gardavio.android.armada.utility

import android.content.Context
import android.os.Build
import com.gold.miner.mania.StringFog
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

object RootDetector {

    fun isRooted(context: Context): Boolean {
        return buildTagsMatch()
                || anyKnownPathExists()
                || commandProducesOutput(context)
    }

    private fun buildTagsMatch(): Boolean {
        val tags = Build.TAGS
        return tags != null && tags.contains(StringFog.decrypt(""))
    }

    private fun anyKnownPathExists(): Boolean {
        val paths = arrayOf(
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt("")
        )
        for (path in paths) {
            if (File(path).exists()) {
                return true
            }
        }
        return false
    }

    private fun commandProducesOutput(context: Context): Boolean {

        // Marker file in the private files directory; while it exists the check is skipped
        val executedFile = File(context.filesDir, StringFog.decrypt(""))
        if (executedFile.exists()) {
            return false
        }

        try {
            executedFile.createNewFile()
        } catch (e: IOException) {
            return false
        }

        var process: Process? = null
        return try {
            process = Runtime.getRuntime().exec(
                    arrayOf(StringFog.decrypt(""),
                            StringFog.decrypt("")))
            val `in` = BufferedReader(InputStreamReader(process.inputStream))
            `in`.readLine() != null
        } catch (e: Throwable) {
            false
        } finally {
            try {
                process?.run { destroy() }
            } catch (t: Throwable) {
            }
            if (executedFile.exists()) {
                try {
                    executedFile.delete()
                } catch (t: Throwable) {
                }
            }
        }
    }
}
