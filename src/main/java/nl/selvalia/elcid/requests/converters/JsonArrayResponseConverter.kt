/*
 * Parses a whole Retrofit response body as a JSON array; malformed text prints its stack trace and
 * yields null instead of throwing.
 */
package nl.selvalia.elcid.requests.converters

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException

import retrofit2.Converter

internal object JsonArrayResponseConverter : Converter<ResponseBody, JSONArray> {
    override fun convert(body: ResponseBody): JSONArray? {
        try {
            return JSONArray(body.string())
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }
    }
}
