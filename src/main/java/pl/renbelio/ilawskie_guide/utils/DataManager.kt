/*
 * Downloads the app's content sets from the server through RetrofitClient and saves each one in
 * Preferences. Every get* method first checks connectivity with AvailableNetwork. When offline it
 * logs and reports to DataManagerCallback at once; when online it reports from the Retrofit
 * callback, so each call ends in exactly one onFinish in every branch. All requests share one
 * mutable JSON body, and each method resets its "type" before sending. The map request also
 * renumbers the points and derives the map filter list from them before storing.
 */
package pl.renbelio.ilawskie_guide.utils

import android.app.Activity
import android.util.Log

import com.google.gson.JsonObject

import pl.renbelio.ilawskie_guide.base.RetrofitClient
import pl.renbelio.ilawskie_guide.models.Filter
import pl.renbelio.ilawskie_guide.models.Gallery
import pl.renbelio.ilawskie_guide.models.History
import pl.renbelio.ilawskie_guide.models.Management
import pl.renbelio.ilawskie_guide.models.Menu
import pl.renbelio.ilawskie_guide.models.Nature
import pl.renbelio.ilawskie_guide.models.PointArray
import pl.renbelio.ilawskie_guide.models.Quest
import pl.renbelio.ilawskie_guide.models.Trails

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Each get* method fetches one data set and writes it to Preferences. All requests reuse one JSON
 * body whose "lang" is read from CURRENTLANG only once, here at construction. An answer with an
 * error status stores nothing, and onFinish fires either way.
 */
class DataManager( act: Activity) {
    companion object {
        /**
         * Preferences key of the content server's address; runs and tests set it to their server.
         */
        const val SERVER_URL = "SERVER_URL"
        /**
         * Fallback handed to preferences.getString when the client is built.
         */
        const val DEFAULT_SERVER_URL = "http://203.0.113.10:8000/"
    }
    val preferences: Preferences = Preferences(act)
    /**
     * Shared request body. "lang" is set once in init, and "type" is removed and optionally
     * re-added by each get* method just before its request.
     */
    private val jsonObject = JsonObject()
    /**
     * Lazy, so the client is built only on the first request that passes the network check.
     * SERVER_URL is read at that moment, and later changes to it are not seen by this instance.
     */
    private val client: RetrofitClient by lazy {
        RetrofitClient.create(preferences.getString(SERVER_URL, DEFAULT_SERVER_URL))
    }
    val activity = act
    init {
        jsonObject.addProperty("lang", preferences.getString("CURRENTLANG"))
    }

    /**
     * Sends a body holding only "lang", because "type" is cleared first.
     */
    fun getMenuData(callback: DataManagerCallback){
        // Clears a "type" left by an earlier call. Without this, a menu request made after
        // getNatureData would still carry "type":"nature".
        jsonObject.remove("type")
        // The check comes before client is touched, so offline calls never build the Retrofit
        // client.
        if(AvailableNetwork().verifyAvailableNetwork(activity)) {
            client.getMenu(jsonObject)
                    .enqueue(object : Callback<ArrayList<Menu>> {
                        override fun onResponse(call: Call<ArrayList<Menu>>, response: Response<ArrayList<Menu>>) {
                            Log.e("Menu", "success")
                            response.body()?.let { preferences.putMenuArray(it) }
                            callback.onFinish()
                        }

                        override fun onFailure(call: Call<ArrayList<Menu>>?, t: Throwable?) {
                            // A transport failure gets no answer to store, but onFinish is still
                            // called so the caller is not left waiting.
                            callback.onFinish()
                            Log.e("Menu", "onFailure: ${t!!.message}")
                        }
                    })
        }else{
            Log.e("Menu", "!AvailableNetwork")
            callback.onFinish()
        }
    }
    fun getNatureData(callback: DataManagerCallback){
        jsonObject.remove("type")
        // The body becomes {"lang": <CURRENTLANG>, "type": "nature"}.
        jsonObject.addProperty("type", "nature")
        if(AvailableNetwork().verifyAvailableNetwork(activity)) {
            client.getNature(jsonObject)
                    .enqueue(object : Callback<ArrayList<Nature>> {
                        override fun onResponse(call: Call<ArrayList<Nature>>, response: Response<ArrayList<Nature>>) {
                            Log.e("Natura", "success")
                            response.body()?.let { preferences.putNatureArray(it) }
                            callback.onFinish()
                        }

                        override fun onFailure(call: Call<ArrayList<Nature>>?, t: Throwable?) {
                            callback.onFinish()
                            Log.e("Natura", "onFailure: ${t!!.message}")
                        }
                    })
        }else{
            Log.e("Natura", "!AvailableNetwork")
            callback.onFinish()
        }
    }

    fun getHistoryData(callback: DataManagerCallback){
        jsonObject.remove("type")
        // Same as the nature request but with "type" set to "historia".
        jsonObject.addProperty("type", "historia")
        if(AvailableNetwork().verifyAvailableNetwork(activity)) {
            client.getHistory(jsonObject)
                    .enqueue(object : Callback<ArrayList<History>> {
                        override fun onResponse(call: Call<ArrayList<History>>, response: Response<ArrayList<History>>) {
                            Log.e("History", "success")
                            response.body()?.let { preferences.putHistoryArray(it) }
                            callback.onFinish()
                        }

                        override fun onFailure(call: Call<ArrayList<History>>?, t: Throwable?) {
                            callback.onFinish()
                            Log.e("History", "onFailure: ${t!!.message}")
                        }
                    })
        }else{
            Log.e("History", "!AvailableNetwork")
            callback.onFinish()
        }
    }

    fun getTrailsData(callback: DataManagerCallback){
        jsonObject.remove("type")
        // Same pattern with "type" set to "trails".
        jsonObject.addProperty("type", "trails")
        if(AvailableNetwork().verifyAvailableNetwork(activity)) {
            client.getTrails(jsonObject)
                    .enqueue(object : Callback<ArrayList<Trails>> {
                        override fun onResponse(call: Call<ArrayList<Trails>>, response: Response<ArrayList<Trails>>) {
                            Log.e("Trails", "success")
                            response.body()?.let { preferences.putTrailsArray(it) }
                            callback.onFinish()
                        }

                        override fun onFailure(call: Call<ArrayList<Trails>>?, t: Throwable?) {
                            callback.onFinish()
                            Log.e("Trails", "onFailure: ${t!!.message}")
                        }
                    })
        }else{
            Log.e("Trails", "!AvailableNetwork")
            callback.onFinish()
        }
    }


    fun getManagementData(callback: DataManagerCallback){
        jsonObject.remove("type")
        // Same pattern with "type" set to "management".
        jsonObject.addProperty("type", "management")
        if(AvailableNetwork().verifyAvailableNetwork(activity)) {
            client.getManagement(jsonObject)
                    .enqueue(object : Callback<ArrayList<Management>> {
                        override fun onResponse(call: Call<ArrayList<Management>>, response: Response<ArrayList<Management>>) {
                            Log.e("Management", "success")
                            response.body()?.let { preferences.putManagementArray(it) }
                            callback.onFinish()
                        }

                        override fun onFailure(call: Call<ArrayList<Management>>?, t: Throwable?) {
                            callback.onFinish()
                            Log.e("Management", "onFailure: ${t!!.message}")
                        }
                    })
        }else{
            Log.e("Management", "!AvailableNetwork")
            callback.onFinish()
        }
    }

    /**
     * Sends only "lang" and stores the points under "qrCode" plus the language, e.g. "qrCodeen"
     * when CURRENTLANG is "en".
     */
    fun getQrCodeData(callback: DataManagerCallback){
        jsonObject.remove("type")
        if(AvailableNetwork().verifyAvailableNetwork(activity)) {
        client.getQrCode(jsonObject)
                .enqueue(object : Callback<ArrayList<PointArray>> {
                    override fun onResponse(call: Call<ArrayList<PointArray>>, response: Response<ArrayList<PointArray>>) {
                        Log.e("QrCode", "success")
                        // The key's language is read when the answer arrives, while the body's
                        // "lang" was read at construction. The two match only while CURRENTLANG
                        // stays unchanged in between.
                        response.body()?.let { preferences.putPointArray("qrCode" + preferences
                            .getString("CURRENTLANG"), it) }
                        callback.onFinish()
                    }

                    override fun onFailure(call: Call<ArrayList<PointArray>>?, t: Throwable?) {
                        callback.onFinish()
                        Log.e("QrCode", "onFailure: ${t!!.message}")
                    }
                })
        }else{
            Log.e("QrCode", "!AvailableNetwork")
            callback.onFinish()
        }
    }

    /**
     * Fetches map points with a lang-only body, then renumbers them, rebuilds the filter list and
     * stores the points under "objects" plus the language.
     */
    fun getMapData(callback: DataManagerCallback){
        jsonObject.remove("type")
        if(AvailableNetwork().verifyAvailableNetwork(activity)) {
            client.getMapObjects(jsonObject)
                .enqueue(object : Callback<ArrayList<PointArray>> {
                    override fun onResponse(call: Call<ArrayList<PointArray>>, response: Response<ArrayList<PointArray>>) {
                        Log.e("Map", "success")
                        // An error status has no body: the stored points and filters stay.
                        val array = response.body() ?: return callback.onFinish()
                        // Overwrites each point's id with its list position 0..n-1, so an id
                        // always equals the point's index in the stored list. This runs before
                        // generateFilterArray and storage, so both see the new ids.
                        array.forEachIndexed { index, pointArray -> pointArray.id = index }
                        generateFilterArray(array)
                        preferences.putPointArray("objects" + preferences
                            .getString("CURRENTLANG"),array)
                        callback.onFinish()
                    }

                    override fun onFailure(call: Call<ArrayList<PointArray>>?, t: Throwable?) {
                        callback.onFinish()
                        Log.e("Map", "onFailure: ${t!!.message}")
                    }
                })
        }else{
            Log.e("Map", "!AvailableNetwork")
            callback.onFinish()
        }
    }

    /**
     * Lang-only body. The quests are stored with putQuestArray.
     */
    fun getQuestyData(callback: DataManagerCallback){
        jsonObject.remove("type")
        if(AvailableNetwork().verifyAvailableNetwork(activity)) {
            client.getQuesty(jsonObject)
                    .enqueue(object : Callback<ArrayList<Quest>> {
                        override fun onResponse(call: Call<ArrayList<Quest>>, response: Response<ArrayList<Quest>>) {
                            Log.e("Quest", "success")
                            response.body()?.let { preferences.putQuestArray(it) }
                            callback.onFinish()
                        }

                        override fun onFailure(call: Call<ArrayList<Quest>>?, t: Throwable?) {
                            callback.onFinish()
                            Log.e("Quest", "onFailure: ${t!!.message}")
                        }
                    })
        }else{
            Log.e("Quest", "!AvailableNetwork")
            callback.onFinish()
        }
    }

    /**
     * getGallery takes no body, so clearing "type" here only resets the shared object for later
     * calls.
     */
    fun getGalleryData(callback: DataManagerCallback){
        jsonObject.remove("type")
        if(AvailableNetwork().verifyAvailableNetwork(activity)) {
            client.getGallery()
                    .enqueue(object : Callback<ArrayList<Gallery>> {
                        override fun onResponse(call: Call<ArrayList<Gallery>>, response: Response<ArrayList<Gallery>>) {
                            Log.e("Gallery", "success")
                            response.body()?.let { preferences.putGalleryArray(it) }
                            callback.onFinish()
                        }

                        override fun onFailure(call: Call<ArrayList<Gallery>>?, t: Throwable?) {
                            callback.onFinish()
                            Log.e("Gallery", "onFailure: ${t!!.message}")
                        }
                    })
        }else{
            Log.e("Gallery", "!AvailableNetwork")
            callback.onFinish()
        }
    }





/**
 * Turns map points into a flat two-level filter list. For each type, in order of first appearance,
 * it adds one header row and then one row per named subtype. A header gets the group counter as
 * its first argument and 0 as its second; its subtype rows get 0 and that counter, so rows of one
 * group share the number. Example: points with type/subType A/x, B/" ", A/y, A/x give
 * Filter(1,0,"A",…,2), then y and x rows with (0,1), then Filter(2,0,"B",…,0) with no rows.
 */
private fun generateFilterArray(array: ArrayList<PointArray>){
    // distinctBy keeps the first point of each type, so a header's typeIcon comes from the first
    // point of that type in the list.
    val firstOfEachType = array.distinctBy { it.type }
    var listFilters = ArrayList<Filter>()
    // Groups are numbered 1, 2, … in type order, one step per distinct type.
    var counter = 1
    firstOfEachType.forEach {
        var list = ArrayList<PointArray>()
        // Full rescan of all points for every type, so cost grows with types × points.
        for(item in array){
            if(item.type == it.type){
                list.add(item)
            }
        }

        // Keeps the first point for each subtype, whose subTypeIcon is then used for that row. A
        // null subType also forms one group here.
        val listDistinctBySubType = list.distinctBy { it.subType }
        val subTypes = ArrayList<PointArray>()

        listDistinctBySubType.forEach{
            // Both the single-space subtype and null are left out, so they get no row and are not
            // counted in the header.
            if(it.subType != " " && it.subType !=null)
                subTypes.add(it)
        }

        // The string template turns a null type into the text "null". The last argument is the
        // number of subtype rows that follow this header.
        listFilters.add(Filter(counter, 0, "${it.type}", 1, true, it.typeIcon, false,subTypes.size))
        // Subtype rows are emitted in reverse first-appearance order. The count above was taken
        // before the reversal, and reversing does not change it.
        subTypes.reverse()

        subTypes.forEach {
            listFilters.add(Filter(0, counter, "${it.subType}", 0, true, it.subTypeIcon, false, 0))
        }
        counter++
    }
        // Stored once, after all groups are built.
        preferences.putMapFilterArray(listFilters)
    }
}
