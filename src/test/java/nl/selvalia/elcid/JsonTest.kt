package nl.selvalia.elcid

import nl.selvalia.elcid.extensions.array
import nl.selvalia.elcid.extensions.arrayNotEmpty
import nl.selvalia.elcid.extensions.arrayNotEmptyNull
import nl.selvalia.elcid.extensions.arrayNull
import nl.selvalia.elcid.extensions.boolean_
import nl.selvalia.elcid.extensions.double
import nl.selvalia.elcid.extensions.int
import nl.selvalia.elcid.extensions.int_
import nl.selvalia.elcid.extensions.intNull
import nl.selvalia.elcid.extensions.long
import nl.selvalia.elcid.extensions.obj
import nl.selvalia.elcid.extensions.objNull
import nl.selvalia.elcid.extensions.string
import nl.selvalia.elcid.extensions.stringNull

import org.json.JSONException
import org.json.JSONObject

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The JSON helpers that every parse rests on: what a missing key, a null and a wrong type give.
 */
class JsonTest : AppTest() {

    private val json = JSONObject("""{"n": 7, "text": "abc", "number": "12", "none": null, "list": [1], "empty": [], "object": {"a": 1}}""")

    private fun fails(call: () -> Any): String? = try {
        call()
        null
    } catch (e: JSONException) {
        e.message
    }

    @Test
    fun requiredValuesThrowUnlessTheyHaveADefault() {
        // Missing, null and wrong type all throw the same error, or give the default.
        for (key in listOf("missing", "none", "list")) {
            assertEquals("$key must exist, be the right type and cannot be null", fails { json.int(key) })
            assertEquals(3, json.int_(key, 3))
        }
        for (call in listOf({ json.long("text") }, { json.double("none") }, { json.string("missing") }, { json.boolean_("n") }, { json.array("object") }, { json.obj("list") })) {
            assertEquals(true, fails(call)?.endsWith("must exist, be the right type and cannot be null"))
        }
        assertEquals("x", json.string("none", "x"))
        assertEquals("empty cannot be empty", fails { json.arrayNotEmpty("empty") })

        // Values that org.json converts are read.
        assertEquals(12, json.int("number"))
        assertEquals("7", json.string("n"))
        assertEquals(1, json.arrayNotEmpty("list").length())
    }

    @Test
    fun optionalValuesAreNullWhenMissingNullOrOfAnotherType() {
        assertEquals(listOf(null, null, null, 7), listOf("missing", "none", "text", "n").map { json.intNull(it) })
        assertEquals(listOf(null, null, "abc"), listOf("missing", "none", "text").map { json.stringNull(it) })
        assertEquals(listOf(null, null, null, 1), listOf("missing", "none", "object", "list").map { json.arrayNull(it)?.length() })
        assertEquals(listOf(null, null, 1), listOf("missing", "empty", "list").map { json.arrayNotEmptyNull(it)?.length() })
        assertEquals(listOf(null, null, null, 1), listOf("missing", "none", "list", "object").map { json.objNull(it)?.length() })
    }
}
