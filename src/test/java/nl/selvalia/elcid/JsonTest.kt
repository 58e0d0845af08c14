/*
 * Checks the required and optional JSONObject readers against one fixed object whose keys hold a
 * number, a numeric string, a null, a one-item array and an empty array. Required reads must throw
 * a JSONException whose message names the key, unless a default is given; optional reads give
 * null.
 */
package nl.selvalia.elcid

import nl.selvalia.elcid.extensions.arrayNotEmpty
import nl.selvalia.elcid.extensions.arrayNotEmptyNull
import nl.selvalia.elcid.extensions.int
import nl.selvalia.elcid.extensions.intNull

import org.json.JSONException
import org.json.JSONObject

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The JSON helpers that every parse rests on: what a null and a wrong type give.
 */
class JsonTest : AppTest() {

    private val json = JSONObject("""{"n": 7, "text": "abc", "number": "12", "none": null, "list": [1], "empty": []}""")

    /**
     * Returns the JSONException's message, or null when the call succeeds; any other exception
     * escapes and fails the test.
     */
    private fun fails(call: () -> Any): String? = try {
        call()
        null
    } catch (e: JSONException) {
        e.message
    }

    @Test
    fun requiredValuesThrowUnlessTheyHaveADefault() {
        // Null and wrong type both throw the same error, or give the default.
        for (key in listOf("none", "list")) {
            // list holds an array, so for int it is a wrong type, just as none is null.
            assertEquals("$key must exist, be the right type and cannot be null", fails { json.int(key) })
            assertEquals(3, json.int(key, 3))
        }
        assertEquals("empty cannot be empty", fails { json.arrayNotEmpty("empty") })

        // Values that org.json converts are read.
        assertEquals(12, json.int("number"))
        assertEquals(1, json.arrayNotEmpty("list").length())
    }

    @Test
    fun optionalValuesAreNullWhenNullOrOfAnotherType() {
        assertEquals(listOf(null, null, 7), listOf("none", "text", "n").map { json.intNull(it) })
        assertEquals(listOf(null, 1), listOf("empty", "list").map { json.arrayNotEmptyNull(it)?.length() })
    }
}
