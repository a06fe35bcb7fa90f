/*
 * Checks the signature helpers against planted and missing data. A package's own signatures come
 * back from the package manager, a missing context or key gives an empty modulus, an unreadable or
 * unsigned APK yields null, and an unknown package has no SHA-256.
 */
package com.dorvitec.business.verify

import android.content.pm.Signature
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream

@RunWith(RobolectricTestRunner::class)
class VerifyHelperTest {
    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so the APK files never
     * leak between tests.
     */
    @get:Rule val dir = TemporaryFolder()

    @Test
    fun signatureIsThePackagesOwn() {
        val app = RuntimeEnvironment.getApplication()
        val signature = Signature(byteArrayOf(1, 2, 3))
        // Robolectric's package manager exposes this mutable PackageInfo, so the planted
        // three-byte signature is exactly what getSignature must return.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(signature)
        assertArrayEquals(arrayOf(signature), VerifyHelper.getSignature(app))
        assertNull(VerifyHelper.getSignature(null))
    }

    @Test
    fun modulusOfNoContextOrNoKeyIsEmpty() {
        // Either input missing ends the same way: a null context with a 20-character key, or a
        // real context with an empty key.
        assertEquals("", VerifyHelper.getModulusValue(null, "k".repeat(20)))
        assertEquals("", VerifyHelper.getModulusValue(RuntimeEnvironment.getApplication(), ""))
    }

    @Test
    fun unreadableApkHasNoSignatureInfo() {
        // The path names a file that was never created, so there is nothing to open.
        assertNull(VerifyHelper.getApkSignatureInfo(File(dir.root, "missing.apk").path))
    }

    // FAULT VerifyHelper.kt:164: `lastCerts?.get(0)?.publicKey.toString()` turns "no certificate" into the text "null"
    @Test
    fun unsignedApkHasNoSignatureInfo() {
        // A jar with one dex entry and no signature files, so there is no certificate to read.
        val apk = dir.newFile("unsigned.apk")
        JarOutputStream(FileOutputStream(apk)).use {
            it.putNextEntry(JarEntry("classes.dex")); it.write(byteArrayOf(1, 2)); it.closeEntry()
        }
        assertNull("no certificate must give null, not the text \"null\"", VerifyHelper.getApkSignatureInfo(apk.path))
    }

    @Test
    fun unknownPackageHasNoSha256() {
        // A package name unknown to the package manager must give null rather than throw.
        assertNull(VerifyHelper.getPackageSignatureSHA256(RuntimeEnvironment.getApplication(), "no.such.pkg"))
    }
}
