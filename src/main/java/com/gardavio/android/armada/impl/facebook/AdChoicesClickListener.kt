/*
 * Click listener that opens the stored link in another activity; if no activity can take the
 * intent, the exception is printed and the click has no effect.
 */
package com.gardavio.android.armada.impl.facebook

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.gold.miner.mania.StringFog

/**
 * 点击后打开 facebook AdChoices 链接
 */
internal class AdChoicesClickListener(private val url: String?,
                             private val context: Context) : View.OnClickListener {

    override fun onClick(v: View) {
        val intent = Intent()
        intent.action = StringFog.decrypt("")
        intent.data = Uri.parse(url)
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context without this flag fails.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            exception.printStackTrace()
        }

    }

}
