/*
 * Reads a text asset whose name comes from StringFog.decrypt and returns its whole content, or
 * null when the asset cannot be opened or read; it serves as the IConfigAssist source of
 * configuration text.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import com.gardavio.android.armada.api.IConfigAssist
import com.gold.miner.mania.StringFog
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

/**
 * AssetConfigReader，从assets读取配置文件内容
 */
class AssetConfigReader : IConfigAssist {

    override fun readConfig(context: Context): String? {
        var result: String? = null
        var inputStream: InputStream? = null
        try {
            // An open failure is only printed, leaving inputStream null so the method falls
            // through to return null.
            inputStream = context.assets.open(StringFog.decrypt(""))
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (inputStream != null) {
            try {
                // use closes the reader and the asset stream under it; lines are appended with no
                // separator, so "a\nb" becomes "ab".
                BufferedReader(InputStreamReader(inputStream)).use { reader ->
                    val sb = StringBuffer()
                    var line: String? = reader.readLine()
                    while (line != null) {
                        sb.append(line)
                        line = reader.readLine()
                    }
                    result = sb.toString()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return result
    }
}
