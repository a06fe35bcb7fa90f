/*
 * Checks at runtime whether this app's signing certificate matches one of the keys from
 * wwkk.ibc().validPublicKey, and crashes the process if it does not. checkSignatureValid is the
 * entry point: it skips the check when no key list is configured, otherwise asks isSignatureMatch,
 * which compares each key with a value VerifyHelper derives from the first signature and then
 * falls back to comparing an issuer digest. On a mismatch, collectInfo stores the issuer and
 * public key in Crashlytics custom keys and a wwkk.dp() record and sends it, and a Runnable posted
 * to the main looper then throws IllegalStateException.
 */
package com.dorvitec.business.verify

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.gold.miner.mania.StringFog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

object SignatureVerifier {
    private var SIGNATURE_VERIFIER_EXCEPTION_TAG = StringFog.decrypt("")

    /**
     * 是否需要签名校验
     */
    private fun isNeedCheckSignature(): Boolean {
        return wwkk.ibc().validPublicKey != null
    }

    /**
     * 获取合法签名的验证对象列表
     */
    private fun getValidPublicKey(): ArrayList<String>? = wwkk.ibc().validPublicKey

    /**
     * 检查本地签名是否合法，若不合法则记录信息并主动崩溃
     */
    fun checkSignatureValid(context: Context) {
        // A null key list skips the whole check; any other list goes through isSignatureMatch.
        if (!isNeedCheckSignature() || isSignatureMatch(context)) {
            return
        }
        // Reporting runs synchronously here, before the crash is scheduled.
        collectInfo(context)
        // 主动崩溃
        Handler(Looper.getMainLooper()).postDelayed(signatureCheckRunnable, 3)
    }

    /**
     * Because it runs as a main-looper callback, the exception is thrown on the main thread rather
     * than in the caller of checkSignatureValid.
     */
    private val signatureCheckRunnable = Runnable {
        throwCrash()
    }

    internal fun throwCrash() {
        throw IllegalStateException(SIGNATURE_VERIFIER_EXCEPTION_TAG)
    }

    private fun isSignatureMatch(context: Context): Boolean {
        getValidPublicKey()?.let { validPublicKey ->
            if (validPublicKey.isEmpty()) {
                // An empty list counts as a mismatch, unlike a null list, which passes.
                return false
            }
            for (key in validPublicKey) {
                try {
                    // getModulusValue returns a 40-character excerpt of the local key text, so
                    // this matches only when the configured key is exactly that excerpt.
                    if (TextUtils.equals(VerifyHelper.getModulusValue(context, key), key)) {
                        // 签名合法，返回
                        return true
                    }
                } catch (e: Exception) {
                    // A failure for one key, for example a key shorter than 16 characters, is
                    // logged with that key as a custom key, and the loop moves on to the next key.
                    FirebaseCrashlytics.getInstance()
                        .setCustomKey(StringFog.decrypt(""), key)
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }

            // 签名Modulus不合法，走issuer验证
            val issuer = VerifyHelper.getIssuer(context)
            // Fallback: the MD5 of the local issuer name is compared with a fixed digest, and a
            // match passes the check.
            if (StringFog.decrypt("") == Utils.getStringMD5(issuer ?: "")) {
                // 记录
                if (!SharePreUtils.getInstance()
                        .getBoolean(StringFog.decrypt(""), false)
                ) {
                    SharePreUtils.getInstance()
                        .putBoolean(StringFog.decrypt(""), true)
                    val publicKey = VerifyHelper.getPublicKey(
                        VerifyHelper.getSignature(context)?.get(0)?.toByteArray()
                    )
                    val params = HashMap<String, Any>()
                    params[StringFog.decrypt("")] = issuer ?: ""
                    params[StringFog.decrypt("")] = publicKey ?: ""
                    wwkk.dp().record(StringFog.decrypt(""), params)
                }
                // 验证通过
                return true
            }
            // 既非合法Modulus，also 非合法Issuer，返回false
            return false
        }
        // Reached only when the key list is null, which is treated as a pass.
        return true
    }

    /**
     * 将异常签名相关信息记录在firebase并上报
     */
    private fun collectInfo(context: Context) {
        val issuer = VerifyHelper.getIssuer(context)
        // Public key text of the first certificate; null signatures or a parse failure give null,
        // which is stored as an empty value.
        val signature = VerifyHelper.getPublicKey(
            VerifyHelper.getSignature(context)?.get(0)?.toByteArray()
        )
        FirebaseCrashlytics.getInstance().setCustomKey(StringFog.decrypt(""), issuer ?: "")
        FirebaseCrashlytics.getInstance().setCustomKey(StringFog.decrypt(""), signature ?: "")

        val params = HashMap<String, Any>()
        params[StringFog.decrypt("")] = issuer ?: ""
        params[StringFog.decrypt("")] = signature ?: ""
        wwkk.dp().record(StringFog.decrypt(""), params)

        // Unlike the issuer-match report, this path calls send() right after recording.
        wwkk.dp().send()
    }
}
