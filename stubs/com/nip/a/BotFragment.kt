// Stands in for com.nip.a.BotFragment of the maker's library: a marker annotation on fragment classes.
package com.nip.a

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class BotFragment
