package com.android.fluyt.function

/** A time of day, hour and minute. */
class FunctionUnitTime {
    var mHour: Int = 0
    var mMinute: Int = 0

    val minuteOfDay: Int
        get() = mHour * 60 + mMinute

    override fun toString(): String = String.format("%02d:%02d", mHour, mMinute)
}
