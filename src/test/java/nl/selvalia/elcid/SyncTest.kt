/*
 * Runs the news, deals and info list requests against served content and compares the store with
 * what was served. serveAll puts the same entries under all three kinds, sync enqueues one request
 * and blocks until its callback, and stored reads the ids back from Realm. The first test covers
 * stale items and entries that cannot be read. The second covers a 304 answer and a 200 answer
 * whose body is no JSON.
 */
package nl.selvalia.elcid

import com.sun.net.httpserver.HttpServer

import io.realm.Realm
import io.realm.RealmModel

import nl.selvalia.elcid.models.realm.Deal
import nl.selvalia.elcid.models.realm.InfoItem
import nl.selvalia.elcid.models.realm.NewsItem
import nl.selvalia.elcid.requests.RequestManager
import nl.selvalia.elcid.requests.requests.DealsRequest
import nl.selvalia.elcid.requests.requests.InfoRequest
import nl.selvalia.elcid.requests.requests.NewsRequest

import org.junit.Assert.assertEquals
import org.junit.Test

import java.net.InetSocketAddress

/**
 * How the list requests (news, deals, info) bring the store in line with the server.
 */
class SyncTest : AppTest() {

    /**
     * The kinds serve both as the JSON keys for serveAll and as the names sync and stored switch
     * on.
     */
    private val kinds = listOf("news", "deals", "info")

    /**
     * For example, serveAll(entry(1), entry(2)) serves {"news": [e1, e2], "deals": [e1, e2],
     * "info": [e1, e2]}.
     */
    private fun serveAll(vararg entries: String) =
        serve(kinds.joinToString(prefix = "{", postfix = "}") { "\"$it\": [${entries.joinToString()}]" })

    private fun entry(id: Int) = """{"id": $id, "title": "Item $id", "date": $id}"""

    /** Runs the kind's list request to its end: isModified, or null when it failed. */
    private fun sync(kind: String): Boolean? {
        var result: Boolean? = null
        var done = false
        // One object implements all three callback interfaces. onFailure leaves result null, which
        // is how null comes to mean a failed request.
        val callback = object : NewsRequest.Callback, DealsRequest.Callback, InfoRequest.Callback {
            override fun onSuccess(isModified: Boolean) { result = isModified; done = true }
            override fun onFailure() { done = true }
        }
        val manager = RequestManager.getInstance()
        when (kind) {
            "news" -> NewsRequest(manager).also { it.callback = callback }.enqueue()
            "deals" -> DealsRequest(manager).also { it.callback = callback }.enqueue()
            else -> InfoRequest(manager).also { it.callback = callback }.enqueue()
        }
        // enqueue returns before the answer arrives, so this waits until either callback has set
        // done.
        waitFor(kind) { done }
        return result
    }

    /** The stored ids of the kind; the information in its sortId order, with its sortIds. */
    private fun stored(kind: String): List<Any> {
        val realm = Realm.getDefaultInstance()
        val type: Class<out RealmModel> = when (kind) { "news" -> NewsItem::class.java; "deals" -> Deal::class.java; else -> InfoItem::class.java }
        // News and deals come back in id order, info in sortId order. The server's order therefore
        // shows only through sortId.
        val ids = realm.where(type).let { if (kind == "info") it.sort("sortId") else it.sort("id") }.findAll().map {
            // Info items read as id@sortId, so "4@1" is item 4 stored with sortId 1.
            when (it) { is NewsItem -> it.id; is Deal -> it.id; is InfoItem -> "${it.id}@${it.sortId}"; else -> it }
        }
        realm.close()
        return ids
    }

    @Test
    fun staleItemsGoAndTheServersOrderIsKept() {
        serveAll(entry(1), entry(2), entry(3))
        // The first sync stores 1, 2 and 3 and reports a change for each kind. The kind is used as
        // the assertion message.
        kinds.forEach { assertEquals(it, true, sync(it)) }
        // Entries that are no objects or do not parse are left out, so their ids count as gone.
        serveAll(entry(4), "\"junk\"", entry(1), """{"title": "No id", "date": 1}""", """{"id": 2, "title": "No date"}""", entry(3))
        kinds.forEach { assertEquals(it, true, sync(it)) }
        // The entry with id 2 has no date, so for news and deals it does not parse, and 2 is
        // removed like any id no longer served.
        assertEquals(listOf(1, 3, 4), stored("news"))
        assertEquals(listOf(1, 3, 4), stored("deals"))
        // Info keeps id 2 despite the missing date. sortIds 1 to 4 number the kept entries in the
        // served order 4, 1, 2, 3, skipping the junk and the entry with no id.
        assertEquals(listOf("4@1", "1@2", "2@3", "3@4"), stored("info"))
    }

    @Test
    fun notModifiedOrUnreadableLeavesTheStore() {
        serveAll(entry(1), entry(2))
        kinds.forEach { assertEquals(it, true, sync(it)) }
        // A snapshot after the first sync, compared after each later one.
        val before = kinds.map { stored(it) }
        // Unchanged content: If-Modified-Since is sent and the server answers 304.
        kinds.forEach { assertEquals(it, false, sync(it)) }
        assertEquals(before, kinds.map { stored(it) })

        // A server whose answer is no JSON.
        val junk = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        junk.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write("<html>Gateway</html>".toByteArray()) }
        }
        junk.start()
        try {
            System.setProperty("api.server", "http://127.0.0.1:${junk.address.port}")
            // RequestManager is initialized again after the property changes, so its requests go
            // to the new server.
            RequestManager.initialize(app)
            // A 200 answer that is no JSON still ends in onSuccess with isModified false, not in
            // onFailure, and the store stays as it was.
            kinds.forEach { assertEquals(it, false, sync(it)) }
            assertEquals(before, kinds.map { stored(it) })
        } finally {
            junk.stop(0)
        }
    }
}
