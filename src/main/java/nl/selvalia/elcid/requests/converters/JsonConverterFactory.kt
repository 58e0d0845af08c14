/*
 * Retrofit converter factory that handles only org.json types. Response bodies declared as
 * JSONObject or JSONArray go to the matching singleton parser. Request bodies of those types are
 * serialised with toString and sent as application/json. For any other type both methods return
 * null, which lets Retrofit fall through to the next registered factory.
 */
package nl.selvalia.elcid.requests.converters

import java.lang.reflect.Type

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Converts JSON body to JSONObject if the type is JSONObject
 * Converts JSON body to JSONArray if the type is JSONArray
 */
class JsonConverterFactory : Converter.Factory() {

    /**
     * Parsed once per factory instance and shared by both request converters.
     */
    private val MEDIA_TYPE: MediaType? = MediaType.parse("application/json")

    override fun responseBodyConverter(
            type: Type, annotations: Array<Annotation>,
            retrofit: Retrofit): Converter<ResponseBody, *>? {
        // Compared by exact class, so a subclass of JSONObject or a parameterised type is not
        // matched.
        if (JSONObject::class.java == type) {
            return JsonObjectResponseConverter
        }
        return if (JSONArray::class.java == type) {
            JsonArrayResponseConverter
        } else null
    }

    override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<Annotation>?,
            methodAnnotations: Array<Annotation>?, retrofit: Retrofit?): Converter<*, RequestBody>? {
        if (JSONObject::class.java == type) {
            return object : Converter<JSONObject, RequestBody> {
                override fun convert(jsonObject: JSONObject): RequestBody {
                    return RequestBody.create(MEDIA_TYPE, jsonObject.toString())
                }
            }
        }
        return if (JSONArray::class.java == type) {
            object : Converter<JSONArray, RequestBody> {
                override fun convert(array: JSONArray): RequestBody {
                    return RequestBody.create(MEDIA_TYPE, array.toString())
                }
            }
        } else null
    }
}
