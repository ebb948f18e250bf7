/*
 * Gson model of one drawer menu entry: a name and icon, optional link and text pairs for Facebook,
 * Instagram and Twitter, and home and index numbers. Each field reads the JSON key in its
 * SerializedName, and a missing key leaves the nullable fields null.
 */
package pl.renbelio.ilawskie_guide.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Menu{
    @SerializedName("id")
    @Expose
     var id: Int? = null

    @SerializedName("name")
    @Expose
     var name: String? = null

    @SerializedName("facebook_link")
    @Expose
     var facebookLink: String? = null

    @SerializedName("facebook_text")
    @Expose
     var facebookText: String? = null

    @SerializedName("instagram_link")
    @Expose
     var instagramLink: String? = null

    @SerializedName("instagram_text")
    @Expose
     var instagramText: String? = null

    @SerializedName("twitter_link")
    @Expose
     var twitterLink: String? = null

    @SerializedName("twitter_text")
    @Expose
     var twitterText: String? = null

    @SerializedName("icon")
    @Expose
     var icon: String? = null

     @SerializedName("home")
     @Expose
     var home: Int? = null

    /**
     * The only non-nullable field; it stays 0 when the JSON has no index key.
     */
    @SerializedName("index")
    @Expose
    var index: Int = 0

}
