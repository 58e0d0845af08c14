/*
 * Parses a whole Retrofit response body as a JSON object; malformed text prints its stack trace
 * and yields null instead of throwing.
 */
package nl.selvalia.elcid.requests.converters

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Converter

internal object JsonObjectResponseConverter : Converter<ResponseBody, JSONObject> {
    override fun convert(body: ResponseBody): JSONObject? {
        try {
            return JSONObject(body.string())
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }
    }
}
