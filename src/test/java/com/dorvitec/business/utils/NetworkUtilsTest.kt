/*
 * Checks that the device IP string is either empty or parses to an IPv4 address that is not
 * loopback; an empty result passes because the test environment may have no usable interface.
 */
package com.dorvitec.business.utils

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.Inet4Address
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class NetworkUtilsTest {
    @Test
    fun ipAddressIsEmptyOrANonLoopbackIpv4() {
        val ip = NetworkUtils.ipAddressString
        if (ip.isNotEmpty()) {
            val address = InetAddress.getByName(ip)
            assertTrue(ip, address is Inet4Address && !address.isLoopbackAddress)
        }
    }
}
