// Stands in for com.cloud.basic.log of the maker's basic library: TLog hands each log line of the cloud
// libraries on to the loggers registered with it; SimpleLoggerFactory wraps a simple print function.
package com.cloud.basic.log

import com.nip.s.LogLevel

object TLog {

    interface ILogger {
        fun log(level: LogLevel, tag: String, message: String)
    }

    interface ISimpleLogger {
        fun print(level: LogLevel, tag: String, message: String)
    }

    private val loggers = ArrayList<ILogger>()

    @JvmStatic
    fun registerLogger(logger: ILogger) {
        synchronized(loggers) { loggers.add(logger) }
    }

    @JvmStatic
    fun log(level: LogLevel, tag: String, message: String) {
        val all = synchronized(loggers) { loggers.toTypedArray() }
        for (l in all) l.log(level, tag, message)
    }
}

object SimpleLoggerFactory {
    @JvmStatic
    fun createSimpleLogger(logger: TLog.ISimpleLogger): TLog.ILogger = object : TLog.ILogger {
        override fun log(level: LogLevel, tag: String, message: String) = logger.print(level, tag, message)
    }
}
