/*
 * Captures a view's class name, on-screen position and size in pixels, then turns them into a JSON
 * object with those values in dp. fromView takes the snapshot and toJson converts it. The display
 * density is read once from the host context and cached for every instance.
 */
package com.gardavio.android.armada.utility

import android.content.res.Resources
import android.view.View
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gold.miner.mania.StringFog
import org.json.JSONException
import org.json.JSONObject

class ViewBounds {

    var viewClass: String? = null
    var x = 0
    var y = 0
    var width = 0
    var height = 0

    fun toJson(): JSONObject {
        val json = JSONObject()
        try {
            json.put(StringFog.decrypt(""), viewClass)
            json.put(StringFog.decrypt(""), toDp(x))
            json.put(StringFog.decrypt(""), toDp(y))
            json.put(StringFog.decrypt(""), toDp(width))
            json.put(StringFog.decrypt(""), toDp(height))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return json
    }

    // Converts pixels to dp once the host context's density is known.
    private fun toDp(n: Int): Double {
        // A density of 0 means it has not been read yet. If the host context is still null, the
        // density stays 0 and this retries on the next call.
        if (density == 0f) {
            val context = ArmadaManager.sHostContext
            if (context != null) {
                val resources: Resources = context.getResources()
                density = resources.displayMetrics.density
            }
        }

        // With a density of 2.0, an x of 300 pixels becomes 150.0. Without a density, the pixel
        // value is returned as is.
        return if (density > 0) (n / density).toDouble() else n.toDouble()
    }

    companion object {
        private var density = 0f

        fun fromView(view: View): ViewBounds {
            val location = IntArray(2)
            // Fills location with the view's top-left corner in screen coordinates, x first and
            // then y.
            view.getLocationOnScreen(location)
            val viewBounds = ViewBounds()
            viewBounds.viewClass = view.javaClass.name
            viewBounds.x = location[0]
            viewBounds.y = location[1]
            viewBounds.width = view.width
            viewBounds.height = view.height
            return viewBounds
        }
    }
}
