package com.dorvitec.business.func.abtest

interface ABTestManager {
    fun getExperimentMark(): String
    fun init()
    fun triggerDiversion(divName: String)
    fun triggerDiversion(diversionList: ArrayList<String>)
    fun getParamStringValue(paramKey: String, defValue: String): String
    fun getParamBoolValue(paramKey: String, defValue: Boolean): Boolean
    fun belongsToExperiment(expMark: String): Boolean
    fun setOnInitializeListener(listener: OnInitializeListener)
    fun destroy()

    interface OnInitializeListener {
        fun onInitialized()
    }
}
