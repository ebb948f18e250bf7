/*
 * Runs the launch screen: it picks the app language from the launching intent, starts nine
 * DataManager loads and fades in two logo images. Each load reports through a DataManagerCallback
 * whose onFinish increments a counter shared by all callbacks. When the ninth completion arrives,
 * the main screen opens one second later and this activity finishes. The chosen language is
 * applied to the base context's resources and saved in preferences as CURRENTLANG.
 */
package pl.renbelio.ilawskie_guide.landing

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView

import java.util.Locale

import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.base.BaseActivity
import pl.renbelio.ilawskie_guide.base.RetrofitClient
import pl.renbelio.ilawskie_guide.utils.DataManager
import pl.renbelio.ilawskie_guide.utils.DataManagerCallback

class LaunchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)

        getLang()
        getData()

        val logo = findViewById<ImageView>(R.id.launch_activity_logo)
        showLogo(logo, 700)
        val logoRound = findViewById<ImageView>(R.id.launch_activity_logo_round)
        showLogo(logoRound, 1000)
    }


    /**
     * Accepts only "pl", "en" or "de" from the "lang" extra; a missing extra, a null value or any
     * other code falls back to "pl".
     */
    private fun getLang() {
        val extras = intent.extras
        var lang = "pl"
        if (extras != null) {
            val value = extras.getString("lang")
            if(value == "pl" || value == "en" || value == "de"){
                lang = value!!
            }
        }

        setLang(lang)
        preferences.putString("CURRENTLANG", lang)
    }


    /**
     * Writes the locale into the Resources configuration of the base context and applies it with
     * updateConfiguration, so later resource lookups resolve for that language.
     */
    private fun setLang(lang: String) {
        val myLocale = Locale(lang) //Set Selected Locale
        val resources = baseContext.resources
        val dm = resources.displayMetrics
        val conf = resources.configuration
        conf.locale = myLocale //Set the locale of the configuration
        resources.updateConfiguration(conf, dm)
    }


    private fun getData() {
        val dataManager = DataManager(this)
        // Captured by the local function, so every callback updates this one variable.
        var count = 0

        // Opens the main screen once all nine data sets have finished loading
        fun checkComplete() {
            // For example, the eighth completion sets count to 8 and nothing happens; the ninth
            // sets it to 9 and triggers the delayed launch.
            count = count + 1
            startMainActivity(count)
        }

        dataManager.getMenuData(object: DataManagerCallback {
            override fun onFinish() {
                checkComplete()
            }
        })
        dataManager.getNatureData(object: DataManagerCallback {
            override fun onFinish() {
                checkComplete()
            }
        })
        dataManager.getHistoryData(object: DataManagerCallback {
            override fun onFinish() {
                checkComplete()
            }
        })
        dataManager.getTrailsData(object: DataManagerCallback {
            override fun onFinish() {
                checkComplete()
            }
        })
        dataManager.getManagementData(object: DataManagerCallback {
            override fun onFinish() {
                checkComplete()
            }
        })
        dataManager.getQrCodeData(object: DataManagerCallback {
            override fun onFinish() {
                checkComplete()
            }
        })
        dataManager.getMapData(object: DataManagerCallback {
            override fun onFinish() {
                checkComplete()
            }
        })
        dataManager.getQuestyData(object: DataManagerCallback {
            override fun onFinish() {
                checkComplete()
            }
        })
        dataManager.getGalleryData(object: DataManagerCallback {
            override fun onFinish() {
                checkComplete()
            }
        })
    }


    /**
     * Animates alpha up to fully opaque over the given milliseconds; clearing the listener drops
     * any listener left on this view's animator.
     */
    private fun showLogo(logo: View, duration: Long) {
        logo.animate()
            .alpha(1f)
            .setDuration(duration)
            .setListener(null)
    }


    /**
     * Only the exact value 9 launches, so counts below or above it do nothing.
     */
    private fun startMainActivity(count: Int){
        if(count == 9){
            // The no-argument Handler posts to the Looper of the thread running this call, and the
            // one-second delay keeps the logos visible after loading ends.
            Handler().postDelayed({
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }, 1000)
        }
    }

    companion object {
        private val TAG = LaunchActivity::class.java.simpleName
        /**
         * By lazy, RetrofitClient.create runs only on first access of client.
         */
        private val client: RetrofitClient by lazy { RetrofitClient.create(DataManager.DEFAULT_SERVER_URL) }
    }

    /**
     * Leaving out the call to super keeps the back button from closing the launch screen while
     * data loads.
     */
    override fun onBackPressed() {}
}
