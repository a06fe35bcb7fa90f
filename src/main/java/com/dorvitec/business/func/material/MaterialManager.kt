package com.dorvitec.business.func.material

import android.app.Activity
import com.dorvitec.business.func.material.enter.EnterMaterial
import com.dorvitec.business.func.material.exit.ExitMaterial
import com.dorvitec.business.func.material.resume.ResumeMaterial

/** The app's own popup materials, as wwkk.material() hands them out. */
interface MaterialManager {
    fun exit(): ExitMaterial
    fun resume(): ResumeMaterial
    fun enter(): EnterMaterial

    /** Whether the activity is one of Armada's own ad screens. */
    fun isFluytActivity(activity: Activity): Boolean
}
