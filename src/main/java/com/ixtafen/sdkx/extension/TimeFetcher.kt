/*
 * Provides a wall-clock time taken from a network source instead of the device clock. tryFetchTime
 * starts a background thread that asks an NTP server first and falls back to the Date header of an
 * HTTP HEAD response, retrying once after a second. On success it stores the server time together
 * with the boot-relative elapsed time at that moment, shared through volatile fields.
 * currentTimeMillis then advances the stored server time by elapsed real time, and returns the
 * device clock until a fetch has succeeded.
 */
package com.ixtafen.sdkx.extension

import android.os.SystemClock
import android.util.Log
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.concurrent.thread

object TimeFetcher {
    /**
     * Serves as the connect and read timeout for HTTP and the socket receive timeout for NTP, so
     * each blocking step of an attempt waits at most this long.
     */
    private const val TIMEOUT_MS       = 3000

    /**
     * Set only after a successful fetch and never reset; lastServerTime and elapsedSinceBoot are
     * meaningful only once it is true.
     */
    @Volatile private var hasFetched = false
    @Volatile private var lastServerTime = 0L
    @Volatile private var elapsedSinceBoot = 0L

    /**
     * The HTTP request is made only when the NTP attempt returns null.
     */
    private fun fetchCurrentTimeMillis(): Long? {
        return fetchTimeViaNtp() ?: fetchTimeViaHttpHead()
    }

    // The time hosts are settings (system properties sdkx.time.http and sdkx.time.ntp).
    private val HTTP_FALLBACK_URL = System.getProperty("sdkx.time.http", "https://www.apple.com")
    private fun fetchTimeViaHttpHead(): Long? {
        var conn: HttpURLConnection? = null
        try {
            val url = URL(HTTP_FALLBACK_URL)
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "HEAD"
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = TIMEOUT_MS
            // Redirects are not followed, so the Date header comes from the first response; a 3xx
            // status still passes the check below.
            conn.instanceFollowRedirects = false
            conn.connect()

            val status = conn.responseCode
            // conn.date is 0 when the response has no parseable Date header, which is why the zero
            // check guards it.
            val serverDate = conn.date
            if (status in 200..399 && serverDate != 0L) {
                log("Successfully fetched time via Native HTTP HEAD ($HTTP_FALLBACK_URL)")
                return serverDate
            }

            // Reached for statuses outside 200..399 or a zero date; the header is then parsed by
            // hand.
            val dateStr = conn.getHeaderField("Date")
            if (dateStr != null) {
                // US locale lets English day and month names parse on any device locale; a string
                // that does not match throws and is caught below, giving null.
                val sdf = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)
                sdf.timeZone = TimeZone.getTimeZone("GMT")
                return sdf.parse(dateStr)?.time
            } else {
                log("HTTP HEAD response missing 'Date' header.")
            }

        } catch (e: Exception) {
            log("Native HTTP HEAD request failed (${e.localizedMessage})")
        } finally {
            conn?.disconnect()
        }
        return null
    }

    private const val NTP_PORT         = 123
    private val NTP_HOST         = System.getProperty("sdkx.time.ntp", "pool.ntp.org")
    private fun fetchTimeViaNtp(): Long? {
        var socket: DatagramSocket? = null
        try {
            val address = InetAddress.getByName(NTP_HOST)
            val buffer  = ByteArray(48)
            // NTP v3 client request header
            buffer[0] = 0x1B.toByte()

            val request = DatagramPacket(buffer, buffer.size, address, NTP_PORT)
            socket = DatagramSocket().apply { soTimeout = TIMEOUT_MS }

            val sendTicks = System.currentTimeMillis()
            socket.send(request)

            // The reply is received into the same buffer as the request, overwriting it.
            val response = DatagramPacket(buffer, buffer.size)
            socket.receive(response)
            // A round trip of 80 ms between sendTicks and recvTicks adds 40 ms to the server time
            // below.
            val recvTicks = System.currentTimeMillis()

            // Bytes 40 to 43 of the reply hold the transmit timestamp's whole seconds, big-endian;
            // masking with 0xFF stops negative bytes from sign-extending.
            var seconds = (buffer[40].toLong() and 0xFFL) shl 24 or
                    ((buffer[41].toLong() and 0xFFL) shl 16) or
                    ((buffer[42].toLong() and 0xFFL) shl 8) or
                    (buffer[43].toLong() and 0xFFL)
            // Bytes 44 to 47 hold the fraction of a second in units of 1/2^32.
            val fraction = (buffer[44].toLong() and 0xFFL) shl 24 or
                    ((buffer[45].toLong() and 0xFFL) shl 16) or
                    ((buffer[46].toLong() and 0xFFL) shl 8) or
                    (buffer[47].toLong() and 0xFFL)

            // Transmit timestamp counts from 1900; shift it to the Unix epoch
            seconds -= 2_208_988_800L

            // The fraction is scaled to milliseconds: 0x80000000 gives 2^31 * 1000 >> 32 = 500 ms.
            val milliseconds = seconds * 1000L + ((fraction * 1000L) shr 32)
            // Add half the round trip to account for network delay
            val serverTime = milliseconds + (recvTicks - sendTicks) / 2

            log("Successfully fetched time via Native NTP ($NTP_HOST)")
            return serverTime

        } catch (e: Exception) {
            log("Native NTP fetch failed (${e.localizedMessage}). Falling back to HTTP...")
            return null
        } finally {
            socket?.close()
        }
    }

    private fun log(msg: String) {
        Log.i("TimeFetcher", msg)
    }

    fun currentTimeMillis(): Long {
        // Elapsed realtime keeps counting through device sleep and ignores user clock changes:
        // stored 1,000,000 at elapsed 5,000, read at elapsed 8,000, returns 1,003,000.
        return if (hasFetched) lastServerTime + (SystemClock.elapsedRealtime() - elapsedSinceBoot) else System.currentTimeMillis()
    }

    fun isServerTimeFetched(): Boolean {
        return hasFetched
    }

    /**
     * Returns at once; the network work runs on a new thread, so callers poll isServerTimeFetched
     * to learn when the result is stored.
     */
    fun tryFetchTime() {
        if (hasFetched) return
        thread {
            var time = fetchCurrentTimeMillis()
            if (time == null){
                Thread.sleep(1000)
                time = fetchCurrentTimeMillis()
            }
            // If both attempts fail nothing is stored, and a later call tries again.
            if (time != null){
                lastServerTime = time
                elapsedSinceBoot = SystemClock.elapsedRealtime()
                hasFetched = true
            }
        }
    }
}
