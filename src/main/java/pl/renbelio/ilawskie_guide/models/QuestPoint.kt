/*
 * Gson model of one quest stop: name and description, position as latitude and longitude, contact
 * links, gallery and banner, a weight, a lock flag, and a question with three answer strings and a
 * correct_answer number. Every field is read from the key in its SerializedName and is null when
 * that key is missing. isLock is the only var, so it alone can be changed from Kotlin after
 * parsing; every other field keeps what Gson wrote.
 */
package pl.renbelio.ilawskie_guide.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class QuestPoint {

    @SerializedName("id")
    @Expose
     val id: Int? = null

    @SerializedName("name")
    @Expose
     val name: String? = null

    /**
     * puzzle_ID and unlock_Point keep mixed-case JSON keys, so the SerializedName strings must
     * match that case exactly.
     */
    @SerializedName("puzzle_ID")
    @Expose
     val puzzleID: Int? = null

    @SerializedName("unlock_Point")
    @Expose
     val unlockPoint: String? = null

    @SerializedName("desc")
    @Expose
     val desc: String? = null

    @SerializedName("question")
    @Expose
     val question: String? = null

    @SerializedName("weight")
    @Expose
     val weight: Int? = null

    @SerializedName("latitude")
    @Expose
     val latitude: Double? = null

    @SerializedName("longitude")
    @Expose
     val longitude: Double? = null

    @SerializedName("link_facebook")
    @Expose
     val linkFacebook: String? = null

    @SerializedName("link_www")
    @Expose
     val linkWww: String? = null

    @SerializedName("link_phone")
    @Expose
     val linkPhone: String? = null

    @SerializedName("gallery")
    @Expose
     val gallery: Int? = null

    @SerializedName("banner")
    @Expose
     val banner: String? = null

    @SerializedName("show_banner")
    @Expose
     val showBanner: Int? = null

    /**
     * A number, not a Boolean, and null when the key is absent.
     */
    @SerializedName("is_lock")
    @Expose
    var isLock: Int? = null

    @SerializedName("gallery_position")
    @Expose
     val galleryPosition: Int? = null

    /**
     * Stored as a nullable Int, while the three answers are separate strings under answerA,
     * answerB and answerC.
     */
    @SerializedName("correct_answer")
    @Expose
     val correctAnswer: Int? = null

    @SerializedName("answerA")
    @Expose
     val answerA: String? = null

    @SerializedName("answerB")
    @Expose
     val answerB: String? = null

    @SerializedName("answerC")
    @Expose
     val answerC: String? = null
}
