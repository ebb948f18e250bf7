/*
 * Wraps the app's default SharedPreferences so callers read and write values by key without
 * handling editors. Scalar getters fall back to empty string, false or zero, and every string read
 * and every string written through putString is trimmed. Lists of model objects are stored as Gson
 * JSON strings. Most list keys get the stored "CURRENTLANG" value appended, so that value must be
 * set before those lists are saved and again before they are read. Changing it makes the same
 * getter read a different entry.
 */
package pl.renbelio.ilawskie_guide.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import pl.renbelio.ilawskie_guide.models.Coordinates
import pl.renbelio.ilawskie_guide.models.Fauna
import pl.renbelio.ilawskie_guide.models.Filter
import pl.renbelio.ilawskie_guide.models.Gallery
import pl.renbelio.ilawskie_guide.models.History
import pl.renbelio.ilawskie_guide.models.Management
import pl.renbelio.ilawskie_guide.models.Menu
import pl.renbelio.ilawskie_guide.models.Nature
import pl.renbelio.ilawskie_guide.models.PointArray
import pl.renbelio.ilawskie_guide.models.Quest
import pl.renbelio.ilawskie_guide.models.Trails

class Preferences(context: Context) {

    /**
     * Shared by every method; all keys live in this one default preference file.
     */
    private val preferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * An absent key yields the empty string, so the `!!` never meets a null default.
     */
    fun getString(name: String): String {
        return preferences.getString(name, "")!!.trim()
    }

    /**
     * The default goes through toString first, so getString("x", 5) returns "5" when "x" is
     * absent; a stored or default value is then trimmed.
     */
    fun <T> getString(name: String, def: T): String {
        return preferences.getString(name, toString(def))!!.trim()
    }

    fun getBoolean(name: String): Boolean {
        return preferences.getBoolean(name, false)
    }

    fun getBoolean(name: String, def: Boolean): Boolean {
        return preferences.getBoolean(name, def)
    }

    fun getInt(name: String): Int {
        return preferences.getInt(name, 0)
    }

    fun getInt(name: String, def: Int): Int {
        return preferences.getInt(name, def)
    }

    fun getLong(name: String): Long {
        return preferences.getLong(name, 0)
    }

    fun getLong(name: String, def: Long): Long {
        return preferences.getLong(name, def)
    }

    /**
     * Any value is stored as text: a string is trimmed and anything else becomes its toString(),
     * so a null value is stored as "null".
     */
    fun <T> putString(name: String, value: T) {
        preferences.edit().putString(name, toString(value)).apply()
    }

    fun putBoolean(name: String, value: Boolean) {
        preferences.edit().putBoolean(name, value).apply()
    }

    fun putInt(name: String, value: Int) {
        preferences.edit().putInt(name, value).apply()
    }

    fun putLong(name: String, value: Long) {
        preferences.edit().putLong(name, value).apply()
    }

    fun has(name: String): Boolean {
        return preferences.contains(name)
    }

    /**
     * The contains check skips opening and applying an editor when there is nothing to delete.
     */
    fun remove(name: String) {
        if (has(name)) {
            preferences.edit().remove(name).apply()
        }
    }

    fun clear() {
        preferences.edit().clear().apply()
    }

    /**
     * Shared by putString and the defaulted getString, so written values and defaults are
     * normalized the same way.
     */
    private fun <T> toString(value: T): String {
        return if (value is String) value.trim()
        else value.toString()
    }

    /**
     * The key is "menu" plus CURRENTLANG, e.g. "menuen" when CURRENTLANG holds "en", so each
     * language keeps its own menu list; apply() writes in the background.
     */
    fun putMenuArray(array: ArrayList<Menu>) {
        val editor = preferences.edit()
        val gson = Gson()
        val json = gson.toJson(array)
        editor.putString("menu" + getString("CURRENTLANG"), json)
        editor.apply()
    }

    /**
     * A missing key gives an empty list rather than null; the anonymous TypeToken keeps the
     * ArrayList<Menu> element type that Gson needs to rebuild Menu objects.
     */
    fun getMenuArray(): ArrayList<Menu> {
        val gson = Gson()
        val json = preferences.getString("menu" + getString("CURRENTLANG"), "")!!
        return if (json.isEmpty()) {
            ArrayList<Menu>()
        } else {
            val type = object : TypeToken<ArrayList<Menu>>() {}.type
            gson.fromJson(json, type)
        }
    }

    /**
     * Unlike the other fixed-key lists, the gallery key has no language suffix, so one gallery
     * list is shared by all languages.
     */
    fun putGalleryArray(array: ArrayList<Gallery>) {
        val editor = preferences.edit()
        val gson = Gson()
        val json = gson.toJson(array)
        editor.putString("gallery", json)
        editor.apply()
    }

    fun getGalleryArray(): ArrayList<Gallery> {
        val gson = Gson()
        val json = preferences.getString("gallery", "")!!
        return if (json.isEmpty()) {
            ArrayList<Gallery>()
        } else {
            val type = object : TypeToken<ArrayList<Gallery>>() {}.type
            gson.fromJson(json, type)
        }
    }

    /**
     * Stored under "management" plus CURRENTLANG; getManagementArray must see the same CURRENTLANG
     * to find it.
     */
    fun putManagementArray(array: ArrayList<Management>) {
        val editor = preferences.edit()
        val gson = Gson()
        val json = gson.toJson(array)
        editor.putString("management" + getString("CURRENTLANG"), json)
        editor.apply()
    }

    fun getManagementArray(): ArrayList<Management> {
        val gson = Gson()
        val json = preferences.getString("management" + getString("CURRENTLANG"), "")!!
        return if (json.isEmpty()) {
            ArrayList<Management>()
        } else {
            val type = object : TypeToken<ArrayList<Management>>() {}.type
            gson.fromJson(json, type)
        }
    }

    /**
     * Stored under "nature" plus CURRENTLANG.
     */
    fun putNatureArray(array: ArrayList<Nature>) {
        val editor = preferences.edit()
        val gson = Gson()
        val json = gson.toJson(array)
        editor.putString("nature" + getString("CURRENTLANG"), json)
        editor.apply()
    }

    fun getNatureArray(): ArrayList<Nature> {
        val gson = Gson()
        val json = preferences.getString("nature" + getString("CURRENTLANG"), "")!!
        return if (json.isEmpty()) {
            ArrayList<Nature>()
        } else {
            val type = object : TypeToken<ArrayList<Nature>>() {}.type
            gson.fromJson(json, type)
        }
    }

    /**
     * The key prefix here is "historia", not "history"; the getter below must use the same prefix.
     */
    fun putHistoryArray(array: ArrayList<History>) {
        val editor = preferences.edit()
        val gson = Gson()
        val json = gson.toJson(array)
        editor.putString("historia" + getString("CURRENTLANG"), json)
        editor.apply()
    }

    fun getHistoryArray(): ArrayList<History> {
        val gson = Gson()
        val json = preferences.getString("historia" + getString("CURRENTLANG"), "")!!
        return if (json.isEmpty()) {
            ArrayList<History>()
        } else {
            val type = object : TypeToken<ArrayList<History>>() {}.type
            gson.fromJson(json, type)
        }
    }

    /**
     * Stored under "trails" plus CURRENTLANG.
     */
    fun putTrailsArray(array: ArrayList<Trails>) {
        val editor = preferences.edit()
        val gson = Gson()
        val json = gson.toJson(array)
        editor.putString("trails" + getString("CURRENTLANG"), json)
        editor.apply()
    }

    fun getTrailsArray(): ArrayList<Trails> {
        val gson = Gson()
        val json = preferences.getString("trails" + getString("CURRENTLANG"), "")!!
        return if (json.isEmpty()) {
            ArrayList<Trails>()
        } else {
            val type = object : TypeToken<ArrayList<Trails>>() {}.type
            gson.fromJson(json, type)
        }
    }

    /**
     * The caller supplies the full key, and no language suffix is added, so separate point lists
     * can sit under different names.
     */
    fun putPointArray(name: String, array: ArrayList<PointArray>) {
        val editor = preferences.edit()
        val gson = Gson()
        val json = gson.toJson(array)
        editor.putString(name, json)
        editor.apply()
    }

    /**
     * Returns an empty list when nothing is stored under the given name.
     */
    fun getPointArray(name: String): ArrayList<PointArray> {
        val gson = Gson()
        val json = preferences.getString(name, "")!!
        return if (json.isEmpty()) {
            ArrayList<PointArray>()
        } else {
            val type = object : TypeToken<ArrayList<PointArray>>() {}.type
            gson.fromJson(json, type)
        }
    }

    /**
     * Key is taken as given, with no CURRENTLANG suffix.
     */
    fun putFaunaArray(name: String, array: ArrayList<Fauna>) {
        val editor = preferences.edit()
        val gson = Gson()
        val json = gson.toJson(array)
        editor.putString(name, json)
        editor.apply()
    }

    fun getFaunaArray(name: String): ArrayList<Fauna> {
        val gson = Gson()
        val json = preferences.getString(name, "")!!
        return if (json.isEmpty()) {
            ArrayList<Fauna>()
        } else {
            val type = object : TypeToken<ArrayList<Fauna>>() {}.type
            gson.fromJson(json, type)
        }
    }

    /**
     * Key is taken as given, with no CURRENTLANG suffix.
     */
    fun putCoordinatesArray(name: String, array: ArrayList<Coordinates>) {
        val editor = preferences.edit()
        val gson = Gson()
        val json = gson.toJson(array)
        editor.putString(name, json)
        editor.apply()
    }

    fun getCoordinatesArray(name: String): ArrayList<Coordinates> {
        val gson = Gson()
        val json = preferences.getString(name, "")!!
        return if (json.isEmpty()) {
            ArrayList<Coordinates>()
        } else {
            val type = object : TypeToken<ArrayList<Coordinates>>() {}.type
            gson.fromJson(json, type)
        }
    }

    /**
     * Stored under "quest" plus CURRENTLANG.
     */
    fun putQuestArray(array: ArrayList<Quest>) {
        val editor = preferences.edit()
        val gson = Gson()
        val json = gson.toJson(array)
        editor.putString("quest" + getString("CURRENTLANG"), json)
        editor.apply()
    }

    fun getQuestArray(): ArrayList<Quest> {
        val gson = Gson()
        val json = preferences.getString("quest" + getString("CURRENTLANG"), "")!!
        return if (json.isEmpty()) {
            ArrayList<Quest>()
        } else {
            val type = object : TypeToken<ArrayList<Quest>>() {}.type
            gson.fromJson(json, type)
        }
    }

    /**
     * Unlike the other writers this uses commit(), which writes synchronously, so the list is
     * persisted when the call returns; its boolean result is ignored.
     */
    fun putUnlockPoints(name: String, array: List<String>) {
        val editor = preferences.edit()
        val gson = Gson()

        val json = gson.toJson(array)
        editor.putString(name, json)
        editor.commit()
    }

    fun getUnlockPoints(name: String): ArrayList<String> {
        val gson = Gson()
        val json = preferences.getString(name, "")!!
        return if (json.isEmpty()) {
            ArrayList<String>()
        } else {
            // The token asks for List<String>; Gson builds such a list as an ArrayList, which the
            // declared return type relies on.
            val type = object : TypeToken<List<String>>() {}.type
            gson.fromJson(json, type)
        }
    }
    /**
     * The key prefix is capitalized "Filter" plus CURRENTLANG, and getMapFilterArray must match it
     * exactly.
     */
    fun putMapFilterArray(array: ArrayList<Filter>) {
        val editor = preferences.edit()
        val gson = Gson()
        val json = gson.toJson(array)
        editor.putString("Filter" + getString("CURRENTLANG"), json)
        editor.apply()
    }

    fun getMapFilterArray(): ArrayList<Filter> {
        val gson = Gson()

        val json = preferences.getString("Filter" + getString("CURRENTLANG"), "")!!
        return if (json.isEmpty()) {
            ArrayList<Filter>()
        } else {
            val type = object : TypeToken<ArrayList<Filter>>() {}.type
            gson.fromJson(json, type)
        }
    }
}
