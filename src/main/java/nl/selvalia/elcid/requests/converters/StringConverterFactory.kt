/*
 * A Retrofit converter factory for String bodies only. Responses are read whole, and requests are
 * sent as UTF-8 text/plain.
 */
package nl.selvalia.elcid.requests.converters

import java.lang.reflect.Type

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Converts plain text bodies to and from String. Any other type gives null, so Retrofit tries the
 * next converter factory.
 */
class StringConverterFactory : Converter.Factory() {

    private val MEDIA_TYPE: MediaType? = MediaType.parse("text/plain; charset=UTF-8")

    override fun responseBodyConverter(
            type: Type, annotations: Array<Annotation>,
            retrofit: Retrofit): Converter<ResponseBody, *>? =
        if (String::class.java == type) Converter<ResponseBody, String> { it.string() } else null

    override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<Annotation>,
            methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? =
        if (String::class.java == type) Converter<String, RequestBody> { RequestBody.create(MEDIA_TYPE, it) } else null
}
