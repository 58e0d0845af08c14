// Stands in for the app's web API server, which cannot be had; it is not that server. It serves, on
// loopback only, the content of a JSON file (see content.json beside it) in the shapes that the
// app's requests read; RequestManager sends the app here when the system property api.server is set.
package apiserver

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

class ApiServer {

    private lateinit var server: HttpServer
    private lateinit var contentFile: File
    private var content = JSONObject()
    private var contentTime = Long.MIN_VALUE

    /** The push tokens posted to appuser/pushtoken, oldest first. */
    val pushTokens: MutableList<String> = CopyOnWriteArrayList()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** Serves contentFile on 127.0.0.1:port (0 takes a free port) and returns the base URL. */
    fun start(contentFile: File, port: Int = 0): String {
        this.contentFile = contentFile
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                send(exchange, 500, JSONObject().put("error", e.toString()))
            }
        }
        server.start()
        return baseUrl
    }

    fun stop() {
        server.stop(0)
    }

    // The file is read again whenever its modification time changes; that time is the content's
    // last change, in whole seconds as HTTP dates carry it.
    @Synchronized
    private fun content(): JSONObject {
        val time = contentFile.lastModified()
        if (time != contentTime) {
            content = JSONObject(contentFile.readText())
            contentTime = time
        }
        return content
    }

    private fun lastModified() = contentTime / 1000 * 1000

    private fun httpDate() = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).also { it.timeZone = TimeZone.getTimeZone("GMT") }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val content = content()

        if (exchange.requestMethod == "POST" && path == listOf("api", "v1", "appuser", "pushtoken")) {
            val token = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).getString("token")
            pushTokens.add(token)
            println("apiserver: push token $token")
            return send(exchange, 200, JSONObject())
        }

        val ifModifiedSince = exchange.requestHeaders.getFirst("If-Modified-Since")
            ?.let { runCatching { httpDate().parse(it).time }.getOrNull() }
        if (ifModifiedSince != null && ifModifiedSince >= lastModified()) {
            return send(exchange, 304, null)
        }

        when {
            path.size >= 3 && path[0] == "api" && path[1] == "v1" -> api(exchange, content, path.drop(2))
            path == listOf("festival", "json") && query["method"] == "getQr" -> {
                val visitor = objects(content, "visitors").firstOrNull {
                    it.getString("email").equals(query["params[email]"], true) && it.getString("dob") == query["params[dob]"]
                }
                send(exchange, 200, if (visitor == null) JSONObject().put("error", "No visitor with this e-mail and birth date")
                    else JSONObject().put("qr", "$baseUrl/qr/${URLEncoder.encode(visitor.getString("code"), "UTF-8")}.png"))
            }
            // The image of a registered visitor's code, rendered here.
            path.size == 2 && path[0] == "qr" && path[1].endsWith(".png") &&
                objects(content, "visitors").any { it.getString("code") == path[1].removeSuffix(".png") } ->
                send(exchange, 200, qrPng(path[1].removeSuffix(".png")), "image/png")
            else -> send(exchange, 404, JSONObject().put("error", "Not found"))
        }
    }

    private fun api(exchange: HttpExchange, content: JSONObject, path: List<String>) {
        val name = path[0]
        val answer: JSONObject? = when {
            path.size == 1 && name in listOf("news", "deals", "info", "contact", "sponsors") ->
                JSONObject().put("data", content.optJSONArray(name) ?: JSONArray())
            path.size == 2 && name in listOf("news", "deals", "info") ->
                objects(content, name).firstOrNull { it.optInt("id").toString() == path[1] }?.let { JSONObject().put("data", it) }
            path.size == 1 && name == "associations" ->
                JSONObject().put("data", content.optJSONArray("associations") ?: JSONArray())
                    .put("types", content.optJSONArray("associationTypes") ?: JSONArray())
            name == "program" && path.size <= 2 -> {
                // The common items have no group; a group that no item has gets nothing at all.
                val items = objects(content, "programItems")
                val group = path.getOrNull(1)
                val known = group == null || items.any { it.optString("group") == group }
                val chosen = items.filter { known && (it.optString("group").isEmpty() || it.optString("group") == group) }
                JSONObject().put("data", JSONObject().put("programItems", JSONArray(chosen)))
            }
            else -> null
        }
        send(exchange, if (answer == null) 404 else 200, answer ?: JSONObject().put("error", "Not found"))
    }

    private fun objects(content: JSONObject, name: String): List<JSONObject> =
        content.optJSONArray(name)?.let { array -> (0 until array.length()).mapNotNull { array.optJSONObject(it) } } ?: emptyList()

    private fun qrPng(code: String): ByteArray {
        val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_BYTE_BINARY)
        for (x in 0 until matrix.width) {
            for (y in 0 until matrix.height) {
                image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
            }
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun send(exchange: HttpExchange, status: Int, json: JSONObject?) =
        send(exchange, status, json?.toString()?.toByteArray(), "application/json; charset=utf-8")

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray?, type: String) {
        println("apiserver: ${exchange.requestMethod} ${exchange.requestURI} -> $status")
        exchange.responseHeaders.set("Last-Modified", httpDate().format(Date(lastModified())))
        if (body != null) exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
        exchange.close()
    }
}

/** Serves a content file by hand: main(PORT, FILE), by default 8123 and stubs/apiserver/content.json. */
fun main(args: Array<String>) {
    val url = ApiServer().start(File(args.getOrElse(1) { "stubs/apiserver/content.json" }), args.getOrElse(0) { "8123" }.toInt())
    println("apiserver: serving at $url")
}
