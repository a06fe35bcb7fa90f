package com.dorvitec.business.config

/** The kinds of ad slot that the account config's `material.*.type` names. */
enum class MaterialType {
    embedded, popup, strip, incentive
}
