/*
 * Base for HTTP result callbacks: a subclass fixes T, responseType exposes it for deserialisation,
 * and both results are posted to the main thread.
 */
package com.gardavio.android.armada.http

import android.os.Handler
import android.os.Looper
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class HttpCallback<T> {
    abstract fun onSuccess(code: Int, data: T)

    abstract fun onFailure(e: Exception)

    /**
     * Requires a direct subclass with a concrete argument, for example HttpCallback<Foo> yields
     * Foo. Otherwise the ParameterizedType cast throws.
     */
    val responseType: Type
        get() = (javaClass
                .genericSuperclass as ParameterizedType).actualTypeArguments[0]

    internal fun postFailure(e: Exception) {
        Handler(Looper.getMainLooper()).post { onFailure(e) }
    }

    internal fun postSuccess(code: Int, data: Any?) {
        Handler(Looper.getMainLooper()).post {
            try {
                @Suppress("UNCHECKED_CAST")
                val castData = data as T
                onSuccess(code, castData)
            } catch (e: ClassCastException) {
                onFailure(e)
            }
        }
    }

}
