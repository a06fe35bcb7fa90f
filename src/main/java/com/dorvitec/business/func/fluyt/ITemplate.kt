package com.dorvitec.business.func.fluyt

/** A template an embedded material is shown in: its name is the placement handed to ArmadaViewCompat. */
interface ITemplate {
    fun templateName(): String
}
