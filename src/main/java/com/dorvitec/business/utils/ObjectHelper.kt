/*
 * Returns the value as non-null, or throws NullPointerException with the message.
 */
package com.dorvitec.business.utils

object ObjectHelper {
    fun <T> requireNonNull(`object`: T?, message: String): T {
        if (`object` == null) {
            throw NullPointerException(message)
        }
        return `object`
    }
}
