/*
 * Holds one touch event sample with every value kept as text, for Gson JSON and Java
 * serialization. SerializedName maps each field to a short JSON key, while m_is_ok has no
 * annotation and goes out under its own field name. keyword is a JVM transient field, so both Gson
 * by default and Java serialization leave it out; it is only read in memory by AtData. The
 * accumulated_* fields are later parsed with toLong, so only whole-number text adds to the gesture
 * totals. toString covers every field except in_active_area and m_is_ok.
 */
package com.dorvitec.business.atc

import com.gold.miner.mania.StringFog
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MotionEventInfo : Serializable {
    @SerializedName("m_pvs")
    var accumulated_pressure: String? = null
    @SerializedName("m_mas")
    var accumulated_touch_major_distance: String? = null
    @SerializedName("m_mis")
    var accumulated_touch_minor_distance: String? = null

    @SerializedName("m_act")
    var action: String? = null
    @SerializedName("m_id")
    var group: String? = null
    /**
     * Not serialized; a value of 1 on any event makes AtData set is_s to "1".
     */
    @Transient
    var keyword = 0
    @SerializedName("m_src")
    var source: String? = null
    @SerializedName("m_tool")
    var tool_type: String? = null
    @SerializedName("m_phy")
    var device_id: String? = null

    @SerializedName("m_x")
    var horizontal_distance: String? = null

    @SerializedName("m_y")
    var vertical_distance: String? = null

    @SerializedName("m_ps")
    var press_time: String? = null
    @SerializedName("m_pv")
    var pressure: String? = null

    @SerializedName("m_ma")
    var touch_major_distance: String? = null
    @SerializedName("m_mi")
    var touch_minor_distance: String? = null

    @SerializedName("m_in")
    var in_active_area: String? = null
    @SerializedName("m_is")
    var obscured: String? = null


    var m_is_ok: String? = null


    /**
     * Prints keyword even though it is excluded from serialized forms.
     */
    override fun toString(): String {
        return StringBuilder().append(StringFog.decrypt(""))
            .append(horizontal_distance).append(StringFog.decrypt(""))
            .append(vertical_distance).append(StringFog.decrypt(""))
            .append(press_time).append(StringFog.decrypt(""))
            .append(pressure).append(StringFog.decrypt(""))
            .append(touch_major_distance).append(StringFog.decrypt(""))
            .append(obscured).append(StringFog.decrypt(""))
            .append(accumulated_pressure).append(StringFog.decrypt(""))
            .append(accumulated_touch_major_distance).append(StringFog.decrypt(""))
            .append(source).append(StringFog.decrypt(""))
            .append(tool_type).append(StringFog.decrypt(""))
            .append(device_id).append(StringFog.decrypt(""))
            .append(touch_minor_distance).append(StringFog.decrypt(""))
            .append(accumulated_touch_minor_distance).append(StringFog.decrypt(""))
            .append(keyword).append(StringFog.decrypt(""))
            .append(group).append(StringFog.decrypt(""))
            .append(action).append(StringFog.decrypt(""))
            .toString()
    }
}
