/*
 * Checks HttpCallback's generic plumbing. The response type comes from the anonymous subclass's
 * type argument. Results posted with postSuccess and postFailure are delivered later on the main
 * looper, in posting order, and data of the wrong type ends up in onFailure.
 */
package com.gardavio.android.armada.http

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.ParameterizedType

@RunWith(RobolectricTestRunner::class)
class HttpCallbackTest {
    private val results = mutableListOf<Any>()
    private val callback = object : HttpCallback<ArrayList<String>>() {
        override fun onSuccess(code: Int, data: ArrayList<String>) { results += "$code:${data.size}" }
        override fun onFailure(e: Exception) { results += e }
    }

    @Test
    fun namesItsResponseTypeAndDeliversOnTheMainLooper() {
        // The type is read from the anonymous subclass's generic argument, which is
        // ArrayList<String>.
        val type = callback.responseType as ParameterizedType
        assertEquals(ArrayList::class.java, type.rawType)
        assertEquals(String::class.java, type.actualTypeArguments[0])
        callback.postSuccess(200, arrayListOf("a", "b"))
        callback.postFailure(IllegalStateException("x"))
        // Both results wait on the main looper, so no callback runs before it is idled.
        assertTrue(results.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("200:2", results[0])
        // Delivery keeps posting order: the success first, then the failure.
        assertTrue(results[1] is IllegalStateException)
    }

    @Test
    fun dataOfAnotherTypeBecomesAFailure() {
        // An Int where ArrayList<String> is expected reaches onFailure as a ClassCastException
        // instead of escaping.
        callback.postSuccess(200, 42)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(results.single() is ClassCastException)
    }
}
