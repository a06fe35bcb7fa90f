package com.dorvitec.business.func.apptracer

import com.dorvitec.business.wwkk

enum class PageType {
    activity, fragment, fluyt, count, all_duration;

    companion object {
        /** The name of the type registered for the page (AppTracerManager.registerPageType), else of the default. */
        fun getPageType(name: String, default: PageType): String =
            ((wwkk.tracer() as? AppTracerImpl)?.registerPageTypeMap?.get(name) ?: default).name
    }
}
