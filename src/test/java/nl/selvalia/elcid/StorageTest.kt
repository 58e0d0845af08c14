/*
 * Checks that stored content outlives a restart without the server, and that older store files are
 * migrated. The store is the JSON file default.realm.json in filesDir, which these tests write and
 * read directly. Each start is preceded by Realm.init, so the store is read afresh from the file,
 * as in a new process.
 */
package nl.selvalia.elcid

import io.realm.Realm

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

import java.io.File

class StorageTest : AppTest() {

    /**
     * A getter, so the path follows app.filesDir each time it is read.
     */
    private val store get() = File(app.filesDir, "default.realm.json")

    /** Leaves this store file for the app, opens the app on it and gives back the store's classes. */
    private fun open(old: String): JSONObject {
        // The file must be in place before Realm.init and startMain, since the store is read from
        // it on its first open.
        store.writeText(old)
        // As in a new process, the store is read from its file when the app first opens it.
        Realm.init(app)
        startMain()
        settle()
        // Version 3 after the start shows the migration ran up to the app's current schema.
        return JSONObject(store.readText()).also { assertEquals(3, it.getInt("schemaVersion")) }.getJSONObject("classes")
    }

    /**
     * Gives the rows of one class as a list of objects, and throws if that class is not in the
     * file.
     */
    private fun JSONObject.rows(name: String) = getJSONObject(name).getJSONArray("rows").let { a -> List(a.length()) { a.getJSONObject(it) } }

    @Test
    fun shownOffline() {
        serve("""{"news": [{"id": 1, "title": "Kept news", "date": 1754982000}]}""")
        val first = startMain()
        waitFor("the news") { texts(first.get().window.decorView).contains("Kept news") }
        // The first activity is destroyed and the server stopped, so the second start can only
        // show what the store kept.
        first.pause().stop().destroy()
        server.stop()
        Realm.init(app)
        val again = startMain().get()
        settle()
        assertTrue(texts(again.window.decorView).contains("Kept news"))
    }

    @Test
    fun migration() {
        // A Modified entry for associations with a date in the future. Both runs below expect the
        // migration to delete it.
        val modified = """"Modified": {"primaryKey": "key", "rows": [{"key": "associations", "modified": "Mon, 01 Jan 2035 00:00:00 GMT"}]}"""
        // Version 1: InfoItem and AssociationType are created, associations get a type id of 0.
        var classes = open("""{"schemaVersion": 1, "classes": {$modified,
            "Association": {"primaryKey": "id", "rows": [{"id": 5, "title": "Old society", "memberCount": 80}]}}}""")
        assertEquals(listOf("id", "id"), listOf("InfoItem", "AssociationType").map { classes.getJSONObject(it).getString("primaryKey") })
        // The old association keeps its title and gains associationTypeId 0.
        assertEquals(listOf("Old society", 0), classes.rows("Association").single().let { listOf(it["title"], it["associationTypeId"]) })
        assertTrue(classes.rows("Modified").none { it["key"] == "associations" })

        // Version 2: InfoItem stays as it was; without associations none are made.
        classes = open("""{"schemaVersion": 2, "classes": {$modified,
            "InfoItem": {"primaryKey": "id", "rows": [{"id": 7, "sortId": 2, "title": "Kept info"}]}}}""")
        assertEquals("Kept info", classes.rows("InfoItem").single()["title"])
        // AssociationType is created even when starting from version 2. Association stays absent
        // because the file had none.
        assertTrue(classes.has("AssociationType") && !classes.has("Association"))
        assertTrue(classes.rows("Modified").none { it["key"] == "associations" })
    }
}
