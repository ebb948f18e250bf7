/*
 * Declares a Retrofit service in which every method sends a POST to a path relative to the base
 * URL given to create, and returns a Call whose body is parsed into a list of model objects.
 * Callers get an instance from create and then enqueue or execute the returned Call themselves.
 * Four methods share the path "ilawskie" and the same header and differ only in their result type,
 * so the JsonObject body is the only thing that can make those requests differ. The objects and qr
 * endpoints both decode into PointArray lists.
 */
package pl.renbelio.ilawskie_guide.base

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

import java.util.ArrayList

import pl.renbelio.ilawskie_guide.models.Coordinates
import pl.renbelio.ilawskie_guide.models.Gallery
import pl.renbelio.ilawskie_guide.models.History
import pl.renbelio.ilawskie_guide.models.Management
import pl.renbelio.ilawskie_guide.models.Menu
import pl.renbelio.ilawskie_guide.models.Nature
import pl.renbelio.ilawskie_guide.models.PointArray
import pl.renbelio.ilawskie_guide.models.Quest
import pl.renbelio.ilawskie_guide.models.Trails

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface RetrofitClient {
    companion object {
        fun create(url: String): RetrofitClient {
            // setLenient lets Gson accept JSON that strict parsing would reject.
            val gson = GsonBuilder().setLenient().create()
            // Retrofit's baseUrl rejects a URL whose path does not end with a slash. Converters
            // are tried in the order they are added, so scalars handles String and primitive
            // bodies and Gson handles the rest, including the JsonObject parameters.
            return Retrofit
                .Builder()
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(RetrofitClient::class.java)
        }

    }

    /**
     * The header is sent literally as a header named Body, and the request body is still written
     * by the Gson converter. This is the only method that sends no body.
     */
    @Headers("Body: x-www-form-urlencoded")
    @POST("gallery")
    fun getGallery(): Call<ArrayList<Gallery>>
    @Headers("Body: x-www-form-urlencoded")
    @POST("menu")
    fun getMenu(@Body param: JsonObject): Call<ArrayList<Menu>>
    /**
     * The same path serves the next three methods too, so the body passed in decides which records
     * come back.
     */
    @Headers("Body: x-www-form-urlencoded")
    @POST("ilawskie")
    fun getManagement(@Body param: JsonObject): Call<ArrayList<Management>>
    @Headers("Body: x-www-form-urlencoded")
    @POST("ilawskie")
    fun getNature(@Body param: JsonObject): Call<ArrayList<Nature>>
    @Headers("Body: x-www-form-urlencoded")
    @POST("ilawskie")
    fun getTrails(@Body param: JsonObject): Call<ArrayList<Trails>>
    @Headers("Body: x-www-form-urlencoded")
    @POST("ilawskie")
    fun getHistory(@Body param: JsonObject): Call<ArrayList<History>>
    @Headers("Body: x-www-form-urlencoded")
    @POST("geojson")
    fun getGeoJson(@Body param: JsonObject): Call<ArrayList<Coordinates>>
    @Headers("Body: x-www-form-urlencoded")
    @POST("questy")
    fun getQuesty(@Body param: JsonObject): Call<ArrayList<Quest>>
    @Headers("Body: x-www-form-urlencoded")
    @POST("objects")
    fun getMapObjects(@Body param: JsonObject): Call<ArrayList<PointArray>>
    /**
     * This uses the same PointArray result type as getMapObjects, so callers can handle both
     * results the same way.
     */
    @Headers("Body: x-www-form-urlencoded")
    @POST("qr")
    fun getQrCode(@Body param: JsonObject): Call<ArrayList<PointArray>>
}
