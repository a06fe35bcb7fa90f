package com.gold.miner.mania

/**
 * Stands where the app's string obfuscator was. It decodes nothing: decrypt returns its argument
 * unchanged, so a hidden string stays as it is written in the code.
 */
object StringFog {
    @JvmStatic
    fun decrypt(value: String): String = value
}
