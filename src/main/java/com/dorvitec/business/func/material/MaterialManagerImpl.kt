/*
 * Builds the one MaterialManager that registerInstance stores in wwkk.Ext.materialManager, where
 * wwkk.material() reads it. Construction switches the exit and resume materials on or off from the
 * account config's slots, so wwkk.init must have loaded the account before registerInstance runs.
 * The three accessors hand back the shared instances of each material and never create new ones.
 */
package com.dorvitec.business.func.material

import android.app.Activity
import androidx.fragment.app.Fragment
import com.dorvitec.business.func.material.enter.EnterMaterial
import com.dorvitec.business.func.material.exit.ExitMaterial
import com.dorvitec.business.func.material.resume.ResumeFragmentProvider
import com.dorvitec.business.func.material.resume.ResumeMaterial
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.impl.ArmadaBaseActivity

class MaterialManagerImpl private constructor() : MaterialManager {

    companion object {
        /**
         * Each call builds a new manager, which reads the account's exit and resume slots again
         * and replaces the manager stored before.
         */
        fun registerInstance() {
            wwkk.Ext.materialManager = MaterialManagerImpl()
        }
    }

    /** The resume material follows the app's activities from the start on. */
    private val resume = ResumeMaterial.instance

    init {
        // the account config's slots switch the exit and resume materials on
        ExitMaterial.instance.isEnable = wwkk.account().material?.exit != null
        resume.isEnable = wwkk.account().material?.resume != null
    }

    /**
     * This default provider gives no fragment, and callers may assign their own because the
     * property is a var.
     */
    var resumeFragmentProvider: ResumeFragmentProvider = object : ResumeFragmentProvider {
        override fun getFragment(): Fragment? = null
    }

    override fun exit(): ExitMaterial = ExitMaterial.instance

    override fun resume(): ResumeMaterial = resume

    override fun enter(): EnterMaterial = EnterMaterial.instance

    /**
     * This is a type check, so it is true for ArmadaBaseActivity and for any subclass of it.
     */
    override fun isFluytActivity(activity: Activity): Boolean = activity is ArmadaBaseActivity
}
