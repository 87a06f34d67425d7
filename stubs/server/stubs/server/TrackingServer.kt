// Stand-in for the vehicle-tracking server (the real one cannot be had here), for runs and tests here.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.*
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Serves one HTTP context on 127.0.0.1. It rereads the JSON data file on each request and checks
 * pwd against the MD5 hex of the account's stored password. It then answers with the account's
 * vehicle or fuel records newer than timestamp as JSON, or with a one-page PDF that lists each run
 * of reports at MOVING_SPEED or faster. Failures become empty replies: 461 for missing or bad
 * parameters, 462 for an unknown user, 463 for a wrong password, 464 for a blocked account and 500
 * for anything else.
 */
object TrackingServer {
    const val DEFAULT_DATA = "stubs/server/tracking-data.json"
    const val PATH = "/kmmtrshapp2"
    const val MOVING_SPEED = 2.0

    private class Reject(val code: Int) : Exception()
    private class Reply(val code: Int, val type: String = "text/plain", val body: ByteArray = ByteArray(0))

    private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.UTC)

    fun start(dataFile: File, port: Int = 80): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext(PATH) { ex -> respond(ex, dataFile) }
        server.start()
        return server
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val file = File(args.getOrElse(0) { DEFAULT_DATA })
        val server = start(file, args.getOrNull(1)?.toInt() ?: 80)
        println("Tracking server stand-in listening on http://127.0.0.1:${server.address.port}$PATH (data: ${file.path})")
    }

    private fun respond(ex: HttpExchange, dataFile: File) {
        val reply = try {
            handle(dataFile, query(ex.requestURI.rawQuery))
        } catch (e: Reject) {
            Reply(e.code)
        } catch (e: NumberFormatException) {
            Reply(461)
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500)
        }
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val parts = it.split("=", limit = 2).map { s -> URLDecoder.decode(s, Charsets.UTF_8) }
            parts[0] to parts.getOrElse(1) { "" }
        }

    private fun handle(dataFile: File, q: Map<String, String>): Reply {
        val user = q["user"] ?: throw Reject(461)
        val pwd = q["pwd"] ?: throw Reject(461)
        val type = q["type"] ?: throw Reject(461)
        val since = q["timestamp"]?.toLong() ?: 0L
        val data = Json.parseToJsonElement(dataFile.readText()).jsonObject
        val acc = data.list("accounts").find { it.str("user") == user } ?: throw Reject(462)
        if (!md5(acc.str("password")).equals(pwd, ignoreCase = true)) throw Reject(463)
        if (acc["blocked"]?.jsonPrimitive?.boolean == true) throw Reject(464)
        return when (type) {
            "vehicledata" -> newer(acc, "vehicles", since)
            "fueldata" -> newer(acc, "fuelModels", since)
            "drivetimes" -> driveTimes(acc, q)
            else -> throw Reject(461)
        }
    }

    private fun newer(acc: JsonObject, key: String, since: Long): Reply {
        val records = acc.list(key).filter { it["timestamp"]!!.jsonPrimitive.long > since }
        return Reply(200, "application/json", JsonArray(records).toString().toByteArray())
    }

    private fun driveTimes(acc: JsonObject, q: Map<String, String>): Reply {
        val alias = q["dsdAlias"] ?: throw Reject(461)
        val from = q["startTime"]?.toLong() ?: throw Reject(461)
        val to = q["endTime"]?.toLong() ?: throw Reject(461)
        if (acc.list("vehicles").none { it.str("alias") == alias }) throw Reject(461)
        val now = System.currentTimeMillis()
        val reports = acc["reports"]?.jsonObject?.list(alias).orEmpty()
            .map { now - it["minutesAgo"]!!.jsonPrimitive.long * 60000 to it["speed"]!!.jsonPrimitive.double }
            .filter { it.first in from..to }
            .sortedBy { it.first }
        // A driving period is a maximal run of consecutive moving reports.
        val periods = mutableListOf<MutableList<Long>>()
        var wasMoving = false
        for ((time, speed) in reports) {
            val moving = speed >= MOVING_SPEED
            if (moving && !wasMoving) periods += mutableListOf<Long>()
            if (moving) periods.last() += time
            wasMoving = moving
        }
        val minutes = periods.map { (it.last() - it.first()) / 60000 }
        val lines = listOf("Drive times $alias: ${date(from)} - ${date(to)} UTC") +
            periods.mapIndexed { i, p -> "${date(p.first())} - ${date(p.last())}  ${minutes[i]} min" } +
            "Total driving: ${minutes.sum()} min in ${periods.size} periods"
        return Reply(200, "application/pdf", pdf(lines))
    }

    private fun pdf(lines: List<String>): ByteArray = PDDocument().use { doc ->
        val page = PDPage()
        doc.addPage(page)
        PDPageContentStream(doc, page).use { cs ->
            cs.beginText()
            cs.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 11f)
            cs.setLeading(15f)
            cs.newLineAtOffset(50f, 740f)
            lines.forEach { cs.showText(it); cs.newLine() }
            cs.endText()
        }
        ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
    }

    private fun date(t: Long) = dateFormat.format(Instant.ofEpochMilli(t))

    private fun md5(s: String) =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun JsonObject.str(key: String) = this[key]!!.jsonPrimitive.content

    private fun JsonObject.list(key: String) = this[key]?.jsonArray.orEmpty().map { it.jsonObject }
}
