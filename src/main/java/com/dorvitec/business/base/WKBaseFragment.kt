/*
 * Base fragment that reports page events to wwkk.tracer() under one page name. onResume marks a
 * start, onPause marks an end and attaches additionalPageInfo. setUserVisibleHint and
 * onHiddenChanged both report visibility; hidden is flipped so that true always means visible.
 */
package com.dorvitec.business.base

import androidx.fragment.app.Fragment

import com.nip.a.BotFragment
import com.dorvitec.business.wwkk

@BotFragment
open class WKBaseFragment : Fragment() {

    private fun getPageName(): String {
        // A subclass that does not override customPageName is reported by its simple class name;
        // for example, a HomeFragment is reported as "HomeFragment".
        return customPageName ?: javaClass.simpleName
    }

    open val additionalPageInfo: Map<String, Any>?
        get() = null

    open val customPageName: String?
        get() = null

    override fun onResume() {
        super.onResume()
        wwkk.tracer().traceFragmentStart(getPageName())
    }

    override fun onPause() {
        super.onPause()
        wwkk.tracer().traceFragmentEnd(this, getPageName(), additionalPageInfo)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        wwkk.tracer().traceFragmentIsVisibleToUser(this, getPageName(), isVisibleToUser)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // hidden is negated so the tracer gets the same visible-is-true meaning as
        // setUserVisibleHint.
        wwkk.tracer().traceFragmentIsVisibleToUser(this, getPageName(), !hidden)
    }
}
