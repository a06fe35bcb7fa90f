/*
 * Caches an integer read from an intent extra in BatteryHolder.level, where -1 means not yet read.
 * The batteryLevel getter fills the cache on first use from the current sticky broadcast, and
 * onReceive overwrites the same field whenever this receiver gets an intent.
 */
package com.dorvitec.business.atc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.gold.miner.mania.StringFog
import com.dorvitec.business.wwkk

class WKBaseBatteryReceiver : BroadcastReceiver() {

    object BatteryHolder {
        var level: Int = -1

        val batteryLevel: Int
            get() {
                // Only -1 triggers a lookup; a read that yields 0 still counts as filled, so later
                // calls return it without asking again.
                if (level == -1) {
                    // Registering a null receiver subscribes nothing and just returns the last
                    // sticky intent matching the filter; if that is null, level stays -1 and the
                    // getter returns -1.
                    wwkk.app().applicationContext.registerReceiver(
                            null,
                            IntentFilter(StringFog.decrypt(""))
                    )?.let {
                        level = it.getIntExtra(StringFog.decrypt(""), 0)
                    }
                }
                return level
            }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent != null) {
            BatteryHolder.level = intent.getIntExtra(StringFog.decrypt(""), 0)
        }
    }
}
