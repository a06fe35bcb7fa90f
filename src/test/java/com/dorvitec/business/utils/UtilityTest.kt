/*
 * Checks the locale helpers. The country code follows the locale set through Robolectric's
 * resource qualifiers, and a null context yields empty strings instead of throwing.
 */
package com.dorvitec.business.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class UtilityTest {
    @Test
    @Config(qualifiers = "fr-rCA")
    fun countryCodeComesFromTheConfiguredLocale() {
        assertEquals("CA", Utility.getCountryCode(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun noContextGivesEmptyLocaleAndCountry() {
        assertEquals("", Utility.getCountryCode(null))
        assertEquals("", Utility.getLocale(null))
    }
}
