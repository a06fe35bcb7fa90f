/*
 * Checks that JsonTools parses AccountConfig from its JSON keys, fills the nested beans and keeps
 * defaults for whatever the JSON leaves out, and that isMaterialCanUse accepts only a material
 * with a davinciId.
 */
package com.dorvitec.business.base

import com.dorvitec.business.utils.JsonTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountConfigTest {
    @Test
    fun parsesByItsKeysAndKeepsDefaultsForMissingOnes() {
        val json = """{"pkg":"p","init":{"abtest":true},"dp":{"dp_type":"t"},"appsflyer":{"devKey":"k"},
            "material":{"enter":{"davinciId":7,"type":"i"},"others":[{"loadCount":"2"}]},
            "trust":{"file_path":"f","disable_for_debug":true},"abtest":{"auto_trigger_divs":["a"]}}"""
        val c = JsonTools.fromJson(json, AccountConfig::class.java)!!
        assertEquals("p", c.pkg)
        assertTrue(c.init!!.isABTest)
        // The JSON has no opa flag under init and no opa object, yet both answer true: these are
        // defaults that survive parsing.
        assertTrue(c.init!!.isOpa)
        assertTrue(c.opa.isOpaPullSwitch)
        assertEquals("t", c.dp!!.dp_type)
        assertEquals("k", c.appsflyer!!.devKey)
        assertEquals(7, c.material!!.enter!!.davinciId)
        assertEquals("2", c.material!!.others!![0].loadCount)
        // file_path and disable_for_debug land in filePath and disableForDebug, and
        // auto_trigger_divs lands in autoTriggerDivs.
        assertEquals("f", c.trust!!.filePath)
        assertTrue(c.trust!!.disableForDebug)
        assertEquals(listOf("a"), c.abtest!!.autoTriggerDivs)
    }

    @Test
    fun materialIsUsableOnlyWithADavinciId() {
        // Null and a bean with no davinciId set are rejected; setting davinciId = 3 is enough to
        // pass.
        assertFalse(AccountConfig.isMaterialCanUse(null))
        assertFalse(AccountConfig.isMaterialCanUse(AccountConfig.MaterialBean()))
        assertTrue(AccountConfig.isMaterialCanUse(AccountConfig.MaterialBean().apply { davinciId = 3 }))
    }
}
