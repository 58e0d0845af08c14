/*
 * Retrofit interface for the backend endpoints, used through RequestManager.api. Relative paths
 * resolve against the base URL chosen there, and every method returns Call<JSONObject>. The list
 * endpoints accept an optional If-Modified-Since header; Retrofit leaves the header out when it is
 * null.
 */
package nl.selvalia.elcid.requests

import org.json.JSONObject

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface Api {

    @POST("appuser/pushtoken")
    fun postFirebasePushToken(@Body body: JSONObject): Call<JSONObject>



    @GET("news")
    fun getNewsList(@Header("If-Modified-Since") ifModifiedSinceDate:String? = null): Call<JSONObject>

    @GET("news/{newsItemId}")
    fun getNewsItem(@Path("newsItemId") newsItemId:String): Call<JSONObject>


    @GET("contact")
    fun getContact(@Header("If-Modified-Since") ifModifiedSinceDate:String? = null): Call<JSONObject>

    @GET("info")
    fun getInfoList(@Header("If-Modified-Since") ifModifiedSinceDate:String? = null): Call<JSONObject>

    @GET("info/{infoItemId}")
    fun getInfoItem(@Path("infoItemId") infoItemId:String): Call<JSONObject>


    @GET("associations")
    fun getAssociationsList(@Header("If-Modified-Since") ifModifiedSinceDate:String? = null): Call<JSONObject>


    /**
     * This absolute URL replaces the base URL. Retrofit adds the two query parameters after the
     * method=getQr already in it.
     */
    @GET("https://app.festival.example/festival/json/?method=getQr")
    fun getMyQrCode(@Query("params[email]") email:String,
                    @Query("params[dob]") dateOfBirth:String): Call<JSONObject>


    @GET("program")
    fun getProgram(): Call<JSONObject>

    /**
     * Overload that requests one group's program at program/{groupId} instead of the whole list.
     */
    @GET("program/{groupId}")
    fun getProgram(@Path("groupId") groupId:String): Call<JSONObject>


    @GET("deals")
    fun getDealsList(@Header("If-Modified-Since") ifModifiedSinceDate:String? = null): Call<JSONObject>

    @GET("deals/{dealsItemId}")
    fun getDealsItem(@Path("dealsItemId") dealsItemId:String): Call<JSONObject>


    @GET("sponsors")
    fun getSponsors(@Header("If-Modified-Since") ifModifiedSinceDate:String? = null): Call<JSONObject>




}
