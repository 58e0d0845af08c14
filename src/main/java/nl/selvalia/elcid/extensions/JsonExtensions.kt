/*
 * Extension helpers for reading and building org.json values. Typed getters on JSONObject go
 * through two inline helpers: the non-null variants return the value, else the given default, else
 * throw a JSONException naming the key, while the ...Null variants return null instead of
 * throwing. A key counts as absent when isNull reports it missing or JSON null, and a wrong type
 * is treated the same way because the getter's JSONException is caught. The JSONArray helpers walk
 * elements by index, and the builders assemble objects and arrays from varargs.
 */
package nl.selvalia.elcid.extensions

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal fun JSONArray.forIndexed(action: (index: Int) -> Unit) {
    for (x in 0 until this.length()) {
        action(x)
    }
}

/**
 * Elements that are not JSON objects are skipped, since optJSONObject yields null for them.
 */
internal fun JSONArray.forEachJsonObj(action: (jsonObj: JSONObject) -> Unit) {
    for (x in 0 until this.length()) {
        this.optJSONObject(x)?.let { action(it) }
    }
}

/**
 * Returns true at the first object element that matches; non-object elements never match, so an
 * array holding only numbers gives false.
 */
internal fun JSONArray.any(predicate: (JSONObject) -> Boolean): Boolean {
    if (this.length() == 0) {
        return false
    }
    for (x in 0 until this.length()) {
        if (this.optJSONObject(x)?.let { predicate(it) } == true) {
            return true
        }
    }

    return false
}

/**
 * Returns default when the key is missing or JSON null, or when getValue throws JSONException, for
 * example on a type mismatch; getValue runs only for a present, non-null key.
 */
@Suppress("NOTHING_TO_INLINE")
private inline fun <T> JSONObject.checkNullDefault(name: String, crossinline getValue: () -> T, default: T? = null): T? =
    if (this.isNull(name)) {
        default
    } else {
        try {
            getValue()
        } catch (e: JSONException) {
            default
        }
    }

@Suppress("NOTHING_TO_INLINE")
private inline fun <T> JSONObject.checkNullDefaultOrThrow(name: String, crossinline getValue: () -> T, default: T? = null): T {
    val result: T? = if (this.isNull(name)) {
        default
    } else {
        try {
            getValue()
        } catch (e: JSONException) {
            default
        }
    }

    // Null here means the lookup failed and no default was given, e.g. int("n") on {"n":"abc"}
    // catches the getInt failure, falls back to null and throws.
    return if (result == null) {
        throw throwJson(name)
    } else {
        result
    }
}

private fun throwJson(name: String): Exception {
    return JSONException("$name must exist, be the right type and cannot be null")
}

/**
 * A default turns a missing, null or mistyped key into that value instead of an exception:
 * string("k", "none") on {} returns "none".
 */
internal fun JSONObject.string(name: String, default: String? = null): String =
    checkNullDefaultOrThrow(name, { getString(name) }, default)

internal fun JSONObject.int(name: String, default: Int? = null): Int =
    checkNullDefaultOrThrow(name, { getInt(name) }, default)

internal fun JSONObject.long(name: String, default: Long? = null): Long =
    checkNullDefaultOrThrow(name, { getLong(name) }, default)

internal fun JSONObject.double(name: String, default: Double? = null): Double =
    checkNullDefaultOrThrow(name, { getDouble(name) }, default)

internal fun JSONObject.boolean(name: String, default: Boolean? = null): Boolean =
    checkNullDefaultOrThrow(name, { getBoolean(name) }, default)

internal fun JSONObject.array(name: String): JSONArray =
    checkNullDefaultOrThrow(name, { getJSONArray(name) })

/**
 * An array that exists but has length 0 is rejected with its own message, distinct from the
 * missing-key error.
 */
internal fun JSONObject.arrayNotEmpty(name: String): JSONArray =
    checkNullDefaultOrThrow(name, { getJSONArray(name) }).let { if (it.length() > 0) it else null }
        ?: throw JSONException("$name cannot be empty")

internal fun JSONObject.obj(name: String): JSONObject =
    checkNullDefaultOrThrow(name, { getJSONObject(name) })

internal fun JSONObject.stringNull(name: String): String? =
    checkNullDefault(name, { getString(name) })

internal fun JSONObject.intNull(name: String): Int? =
    checkNullDefault(name, { getInt(name) })

internal fun JSONObject.arrayNull(name: String): JSONArray? =
    checkNullDefault(name, { getJSONArray(name) })

/**
 * Empty arrays collapse to null, so callers make one null check for missing, null, mistyped or
 * empty.
 */
internal fun JSONObject.arrayNotEmptyNull(name: String): JSONArray? =
    checkNullDefault(name, { getJSONArray(name) })?.let { if (it.length() > 0) it else null }

internal fun JSONObject.objNull(name: String): JSONObject? =
    checkNullDefault(name, { getJSONObject(name) })

internal fun jsonObject(vararg values: Pair<String, Any>): JSONObject {
    val jsonObject = JSONObject()
    jsonObject.addJson(*values)
    return jsonObject
}

/**
 * Pairs are put in order, so a repeated key keeps the value of its last pair.
 */
internal fun JSONObject.addJson(vararg values: Pair<String, Any>) {
    values.forEach {
        put(it.first, it.second)
    }
}

internal fun jsonArray(vararg values: JSONObject): JSONArray {
    val jsonArray = JSONArray()

    values.forEach {
        jsonArray.put(it)
    }

    return jsonArray
}

internal fun jsonArray(vararg values: Int): JSONArray {
    val jsonArray = JSONArray()

    values.forEach {
        jsonArray.put(it)
    }

    return jsonArray
}
