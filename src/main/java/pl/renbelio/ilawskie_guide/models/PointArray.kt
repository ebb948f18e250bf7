/*
 * Gson model of one point from the JSON: its ids, type and sub type with icons, name, description
 * and banner, latitude and longitude, track colour, distance and file, audio, gallery, contact
 * links and QR code. Each annotated field reads the key in its SerializedName, and a missing key
 * leaves it null. Fields declared val can only be written by Gson; the var ones, such as id,
 * marker, isMap, trackFile and link, can also be changed from Kotlin later.
 */
package pl.renbelio.ilawskie_guide.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PointArray {

    @SerializedName("id_article")
    @Expose
     val idArticle: Int? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("type")
    @Expose
     val type: String? = null

    @SerializedName("sub_type")
    @Expose
     val subType: String? = null

    @SerializedName("track_color")
    @Expose
     val trackColor: String? = null

    @SerializedName("track_distance")
    @Expose
     val trackDistance: String? = null

    @SerializedName("name")
    @Expose
     val name: String? = null

    @SerializedName("banner")
    @Expose
     val banner: String? = null

    @SerializedName("desc")
    @Expose
     val desc: String? = null

    /**
     * Flags such as show_banner, show_player, is_map, is_planer and is_distance are nullable Int
     * rather than Boolean, so a missing key gives null, not 0.
     */
    @SerializedName("show_banner")
    @Expose
     val showBanner: Int? = null

    @SerializedName("gallery")
    @Expose
     val gallery: Int? = null

    @SerializedName("show_player")
    @Expose
     val showPlayer: Int? = null

    @SerializedName("audio_file")
    @Expose
     val audioFile: String? = null

    /**
     * Position as two separate nullable Double values; either can be null on its own.
     */
    @SerializedName("latitude")
    @Expose
     val latitude: Double? = null

    @SerializedName("longitude")
    @Expose
     val longitude: Double? = null

    @SerializedName("marker")
    @Expose
    var marker: String? = null

    @SerializedName("is_map")
    @Expose
    var isMap: Int? = null

    @SerializedName("is_planer")
    @Expose
     val isPlaner: Int? = null

    @SerializedName("link_facebook")
    @Expose
     val linkFacebook: String? = null

    @SerializedName("link_www")
    @Expose
     val linkWww: String? = null

    @SerializedName("track_file")
    @Expose
    var trackFile: String? = null

    @SerializedName("link_phone")
    @Expose
     val linkPhone: String? = null

    @SerializedName("id_category")
    @Expose
     val idCategory: Int? = null

    @SerializedName("qr_code")
    @Expose
     val qrCode: String? = null

    /**
     * A list of strings under the key link, separate from the single link_facebook, link_www and
     * link_phone strings.
     */
    @SerializedName("link")
    @Expose
    var link: ArrayList<String>? = null

    @SerializedName("distance")
    @Expose
     val distance: String? = null

    @SerializedName("is_distance")
    @Expose
     val isDistance: Int? = null

    @SerializedName("geo_json")
    @Expose
     val geoJson: Int? = null

    @SerializedName("gallery_position")
    @Expose
     val galleryPosition: Int? = null

    @SerializedName("sub_type_icon")
    @Expose
    var subTypeIcon: String? = null

    @SerializedName("type_icon")
    @Expose
    var typeIcon: String? = null

    /**
     * Not annotated for Gson; they start as false, an empty string and false, and being var can be
     * set on the parsed object.
     */
    var other: Boolean = false
    var scanData: String = ""
    var isAdded: Boolean = false
}
