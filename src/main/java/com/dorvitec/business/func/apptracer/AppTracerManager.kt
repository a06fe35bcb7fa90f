package com.dorvitec.business.func.apptracer

import android.app.Application
import androidx.fragment.app.Fragment

interface AppTracerManager {
    var appSessionId: String
    var pageSessionId: String
    val topActivity: String?
    fun isApplicationInBackground(): Boolean
    fun isApplicationInForeground(): String?
    fun init()
    fun create()
    fun register(application: Application)
    fun unregister(application: Application)
    fun traceStart(tag: String)
    fun traceStart(tag: String, type: PageType)
    fun traceEnd(tag: String, isActivity: Boolean, type: PageType)
    fun traceEnd(tag: String, isActivity: Boolean, type: PageType, map: Map<String, Any>?)
    fun traceFragmentStart(pageName: String)
    fun traceFragmentEnd(fragment: Fragment, pageName: String)
    fun traceFragmentEnd(fragment: Fragment, pageName: String, map: Map<String, Any>?)
    fun traceFragmentIsVisibleToUser(fragment: Fragment, pageName: String, isVisibleToUser: Boolean)
    fun refreshAppSessionId(activityName: String?)
    fun refreshPageSessionId()
    fun doTest(name: String)
    fun destroy()
    fun addAppStateChangedListener(listener: AppStateChangedListener)
    fun removeAppStateChangedListener(listener: AppStateChangedListener)
    fun registerPageType(pageName: String, pageType: PageType)
    fun unregisterPageType(pageName: String)
    fun traceEvent(eventName: String, pageType: PageType)
    fun traceEvent(eventName: String, pageType: PageType, duration: Long)
}
