/*
 * Reads package signing data through PackageManager and turns it into strings for comparison.
 * getSignature supplies the raw Signature array, and getIssuer and getPublicKey parse its first
 * entry as an X.509 certificate to return the issuer DN or the public key text. getModulusValue
 * cuts a 40-character fingerprint out of that key text. getApkSignatureInfo opens an APK file as a
 * JarFile and checks that its entries carry the same certificate set. getPackageSignatureSHA256
 * hashes another package's first signature into uppercase hex. Errors are caught and reported as
 * null.
 */
package com.dorvitec.business.verify

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.text.TextUtils
import com.gold.miner.mania.StringFog
import java.io.ByteArrayInputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale
import java.util.jar.JarEntry
import java.util.jar.JarFile

object VerifyHelper {
    private var PREFIX_META_INFO = StringFog.decrypt("")
    /**
     * Size of the single buffer used to drain each jar entry in loadCertificates.
     */
    private var BUFFER_SIZE = 8192

    /**
     * 获取包签名
     */
    fun getSignature(context: Context?): Array<Signature>? {
        context?.let {
            val pm: PackageManager = context.packageManager
            val packageName = context.packageName
            // With GET_SIGNATURES the returned array may be null; the method also returns null
            // when context is null or the lookup throws.
            val signatureFlag = PackageManager.GET_SIGNATURES
            try {
                val packageInfo = pm.getPackageInfo(packageName, signatureFlag)
                val signatures = packageInfo.signatures
                return signatures
            } catch (e: Exception) {
                // do nothing
            }
        }
        return null
    }

    /**
     * 获取签名issuer
     */
    fun getIssuer(context: Context): String? {
        val signatures = getSignature(context)
        var issuerName: String? = null
        signatures?.let {
            if (signatures.isNotEmpty()) {
                try {
                    // Only signatures[0] is parsed; any further signers are ignored.
                    val x509Cert = CertificateFactory.getInstance(StringFog.decrypt(""))
                        .generateCertificate(ByteArrayInputStream(signatures[0].toByteArray())) as X509Certificate
                    issuerName = x509Cert.issuerDN.toString()
                } catch (e: CertificateException) {
                    e.printStackTrace()
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return issuerName
    }

    /**
     * 从Signature字节数组中计算出公钥
     */
    fun getPublicKey(signatureBytes: ByteArray?): String? {
        // Null input returns early; parse failures below also end in null.
        if (signatureBytes == null) return null
        var publicKey: String? = null
        try {
            val x509Cert = CertificateFactory.getInstance(StringFog.decrypt(""))
                .generateCertificate(ByteArrayInputStream(signatureBytes)) as X509Certificate
            // The key's toString text is returned as is, and getModulusValue searches inside this
            // text.
            publicKey = x509Cert.publicKey.toString()
        } catch (e: CertificateException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return publicKey
    }

    fun getModulusValue(context: Context?, publicKey: String): String? {
        // Returns "" here but null for later failures; neither equals a non-empty key in
        // TextUtils.equals.
        if (context == null || TextUtils.isEmpty(publicKey)) return ""
        val signatures = VerifyHelper.getSignature(context)
        var compactStr: String? = null
        signatures?.let {
            if (signatures.isNotEmpty()) {
                val publicKeyStr = VerifyHelper.getPublicKey(signatures[0].toByteArray())
                publicKeyStr?.let {
                    // 取publicKey末尾16个字符，作为关键字分析
                    val endStr =
                        publicKey.substring(publicKey.length - 16)
                    // 在本地公钥中定位关键字，截取其后256个字符
                    val startIndex = publicKeyStr.indexOf(endStr, 0)
                    // The 256-character window must start at the anchor and fit inside the local
                    // key text; otherwise compactStr stays null.
                    if (startIndex >= 0 && startIndex + 256 <= publicKeyStr.length) {
                        val modulusStr: String =
                            publicKeyStr.substring(
                                startIndex,
                                startIndex + 256
                            )
                        // The result is window[240,256) + window[120,128) + window[0,16), so 16 +
                        // 8 + 16 = 40 characters. The window starts with the anchor, so the
                        // result's last 16 characters equal the configured key's last 16, which
                        // makes a full match possible.
                        if (modulusStr.length == 256) {
                            // DO NOTHING
                        } else {
                            return@let
                        }
                        /**
                         * 这里从modulus中抽取指定3块区域的数据，然后拼接成新字符串，与公钥校验比较：
                         * modulus长度为256，第(240~256),(120~128),(0~16)字节的数据拼在一起
                         */
                        compactStr =
                            modulusStr.substring(240, 256) + modulusStr.substring(120, 128) + modulusStr.substring(0, 16)
                    }
                }
            }
        }
        return compactStr
    }

    fun getApkSignatureInfo(path: String): String? {
        // One buffer is reused for every entry, since the data read is discarded.
        val readBuffer = ByteArray(BUFFER_SIZE)
        var lastCerts: Array<Certificate>? = null
        try {
            // apk file path
            val jarFile = JarFile(path)
            val allEntries = jarFile.entries()
            // 遍历apk里面的所有的文件
            while (allEntries.hasMoreElements()) {
                val jarEntry = allEntries.nextElement()
                if (jarEntry.isDirectory) {
                    continue
                }
                val name = jarEntry.name
                // Entries whose names start with PREFIX_META_INFO are excluded from the
                // comparison.
                if (name.startsWith(PREFIX_META_INFO)) {
                    continue
                }
                // JarEntry.certificates is filled only after the entry stream has been read to the
                // end, which is why loadCertificates drains it first.
                val packageCerts = loadCertificates(jarFile, jarEntry, readBuffer)
                // The first entry with certificates becomes the reference set that later entries
                // are compared against.
                if (null == lastCerts) {
                    lastCerts = packageCerts
                    continue
                }
                // Every reference certificate must appear in the entry's set and the sizes must
                // match; for example, reference [A] against entry [A, B] finds A, but 1 ≠ 2, so
                // the method returns null.
                for (i in lastCerts.indices) {
                    var found = false
                    val cj = packageCerts?.size ?: 0
                    for (j in 0 until cj) {
                        if (lastCerts[i] != null && packageCerts != null && lastCerts[i] == packageCerts[j]) {
                            found = true
                            break
                        }
                    }

                    if (!found || lastCerts.size != packageCerts?.size) {
                        jarFile.close()
                        return null
                    }
                }
            }
            // Returns the public key text of the first reference certificate, or null when no
            // entry had certificates.
            jarFile.close()

            // PublicKey
            return lastCerts?.get(0)?.publicKey?.toString()

        } catch (e: Exception) {
            // Any failure, including an unreadable path, ends in null.
            e.printStackTrace()
        }
        return null
    }

    private fun loadCertificates(jarFile: JarFile, je: JarEntry?, readBuffer: ByteArray): Array<Certificate>? {
        var certificates: Array<Certificate>? = null
        try {
            // The stream is read to the end and the data discarded; only the verification that
            // reading triggers is needed.
            val `is` = jarFile.getInputStream(je)
            while (`is`.read(readBuffer, 0, readBuffer.size) != -1);
            `is`.close()
            certificates = je?.certificates
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return certificates
    }

    /**
     * 根据包名获取应用的签名SHA256
     */
    fun getPackageSignatureSHA256(context: Context, packageName: String): String? {
        try {
            // Only the first signature is hashed; an unknown package throws and ends in null.
            val signature = context.packageManager
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                ?.signatures?.get(0)?.toByteArray() ?: return null
            val messageDigest = MessageDigest.getInstance(StringFog.decrypt(""))
            val digest = messageDigest.digest(signature)
            val sb = StringBuilder()
            var shaHex: String
            for (i in digest.indices) {
                // The "and 0xFF" maps a signed byte to 0..255, so byte -1 becomes "ff";
                // single-digit results such as "a" get the prefix appended below.
                shaHex = Integer.toHexString(digest[i].toInt() and 0xFF)
                if (shaHex.length == 1) {
                    sb.append(StringFog.decrypt(""))
                }
                sb.append(shaHex)
                // The separator goes between bytes, never after the last one.
                if (i != digest.size - 1) {
                    sb.append(StringFog.decrypt(""))
                }
            }
            // Locale.US keeps the hex letters from using locale-specific case rules.
            return sb.toString().uppercase(Locale.US)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
