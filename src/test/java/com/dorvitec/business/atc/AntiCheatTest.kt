/*
 * Exercises the anti-cheat flow end to end: AntiCheatCollector.collect turns a MotionEvent into a
 * MotionEventInfo record, and a serialized AtData left in the app's files directory is posted to
 * the server named by the davinci.server system property. serve points that property at a local
 * ServerSocket and starts a thread that queues each request line and then either answers or hangs
 * up, while leaveRecord writes the record. The upload tests set up both before they first read
 * AntiCheatCollector.processor, then wait on the queue. stop closes the socket and clears the
 * property after each test.
 */
package com.dorvitec.business.atc

import android.view.MotionEvent
import com.dorvitec.business.wwkk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.ObjectOutputStream
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AntiCheatTest {
    /**
     * Port 0 takes any free port; closing the socket in stop makes the pending accept throw, which
     * ends the serve thread's loop.
     */
    private val server = ServerSocket(0)

    @After
    fun stop() {
        server.close()
        System.clearProperty("davinci.server")
    }

    @Test
    fun touchIsCollectedIntoARecordInDensityIndependentUnits() {
        val metrics = wwkk.app().resources.displayMetrics
        // Down at 100 ms, up at 180 ms, with x at two density-independent pixels: collect reports
        // x / density = 2.0 and a press time of 180 - 100 = 80.
        val up = MotionEvent.obtain(100L, 180L, MotionEvent.ACTION_UP, 2 * metrics.density, -1f, 0)
        val info = AntiCheatCollector.collect(up, metrics, "group", 1)
        assertEquals(MotionEvent.ACTION_UP.toString(), info.action)
        assertEquals("2.0", info.horizontal_distance)
        assertEquals("80", info.press_time)
        assertEquals("0", info.in_active_area)
        assertEquals("group", info.group)
    }

    /**
     * A record left by an earlier run, as AntiCheatProcessor.saveToFile writes it (a new AtData cannot be
     * completed here: its network and SIM helpers need hidden system-service names).
     */
    private fun leaveRecord(): File {
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        // allocateInstance runs no constructor, so every field except mes, which is set next,
        // keeps its default value.
        val record = unsafe.allocateInstance(AtData::class.java) as AtData
        record.mes = arrayListOf(MotionEventInfo().apply { action = "1" })
        val file = File(wwkk.app().filesDir, System.currentTimeMillis().toString())
        ObjectOutputStream(file.outputStream()).use { it.writeObject(record) }
        return file
    }

    /** Accepts connections on this machine; answers each with [answer] (null: closes it unanswered). */
    private fun serve(answer: String?): LinkedBlockingQueue<String> {
        val requests = LinkedBlockingQueue<String>()
        System.setProperty("davinci.server", "http://127.0.0.1:${server.localPort}")
        Thread {
            while (!server.isClosed) runCatching {
                server.accept().use { socket ->
                    val reader = socket.getInputStream().bufferedReader()
                    requests += reader.readLine()
                    if (answer != null) {
                        // Headers are read up to the blank line, and the body is drained by its
                        // Content-Length before the answer is written; a request without that
                        // header throws here, and runCatching leaves the connection closed
                        // unanswered.
                        val length = generateSequence { reader.readLine() }.takeWhile { it.isNotEmpty() }
                            .first { it.startsWith("Content-Length", true) }.substringAfter(':').trim().toInt()
                        repeat(length) { reader.read() }
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: ${answer.length}\r\n\r\n$answer".toByteArray())
                    }
                }
            }
        }.start()
        return requests
    }

    @Test(timeout = 120_000)
    fun savedRecordsAreUploadedToTheDavinciServerOnThisMachine() {
        val requests = serve("""{"code":0}""")
        leaveRecord()
        assertNotNull(AntiCheatCollector.processor)
        // poll returns null after 70 s with no request, and the !! then fails the test.
        val request = requests.poll(70, TimeUnit.SECONDS)
        assertTrue(request, request!!.startsWith("POST / "))
    }

    @Test(timeout = 120_000)
    fun withNoServerAnsweringTheRecordsAreKept() {
        val requests = serve(null)
        val record = leaveRecord()
        assertNotNull(AntiCheatCollector.processor)
        assertNotNull(requests.poll(70, TimeUnit.SECONDS))
        // The pause gives the processor time to handle the closed connection before the file's
        // survival is checked.
        Thread.sleep(500)
        assertTrue(record.exists())
    }
}
