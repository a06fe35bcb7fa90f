package com.dorvitec.business.func.material.resume

import androidx.fragment.app.Fragment

/** Gives the fragment that the resume pre-page shows while the resume material comes up. */
interface ResumeFragmentProvider {
    fun getFragment(): Fragment?
}
