/*
 * ArmadaInfo is a parcelable code and text pair. writeToParcel and the Parcel constructor must
 * keep the same order, code then text. copy returns a separate instance with the same values.
 */
package com.gardavio.android.armada.sdk

import android.os.Parcel
import android.os.Parcelable

class ArmadaInfo() : Parcelable {
    var code: Int = 0
    var text: String? = null

    protected constructor(`in`: Parcel) : this() {
        this.code = `in`.readInt()
        this.text = `in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(code)
        dest.writeString(text)
    }

    fun copy(): ArmadaInfo {
        val info = ArmadaInfo()
        info.code = code
        info.text = text
        return info
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Used by Android to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ArmadaInfo> {
        override fun createFromParcel(`in`: Parcel): ArmadaInfo {
            return ArmadaInfo(`in`)
        }

        override fun newArray(size: Int): Array<ArmadaInfo?> {
            return arrayOfNulls(size)
        }
    }
}
