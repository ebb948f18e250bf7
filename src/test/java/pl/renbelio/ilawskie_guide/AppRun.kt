package pl.renbelio.ilawskie_guide

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.preference.PreferenceManager

import com.karumi.dexter.Dexter
import com.karumi.dexter.DexterActivity

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

import java.time.Duration

import pl.renbelio.ilawskie_guide.landing.LaunchActivity
import pl.renbelio.ilawskie_guide.landing.MainActivity
import pl.renbelio.ilawskie_guide.utils.DataManager
import pl.renbelio.ilawskie_guide.utils.Preferences

import stubserver.ContentServer

/**
 * Retrofit hands its answers to the main looper only on "Dalvik", as on a device.
 */
class AppRunner(klass: Class<*>) : RobolectricTestRunner(klass) {
    init {
        System.setProperty("java.vm.name", "Dalvik")
    }
}

/**
 * Runs the app as Android would: LaunchActivity with the stub content server, then the
 * MainActivity it starts.
 */
object AppRun {
    val server: ContentServer by lazy { ContentServer.start() }

    /** The device's hold on the last launched MainActivity (to pause it or turn it). */
    lateinit var controller: ActivityController<MainActivity>

    fun preferences() = Preferences(RuntimeEnvironment.getApplication())

    fun launch(lang: String? = null, url: String = server.url()): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        // as in a new process, no permission prompt of an earlier run is pending
        Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(DataManager.SERVER_URL, url).commit()
        val intent = Intent(app, LaunchActivity::class.java)
        if (lang != null) intent.putExtra("lang", lang)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
        val next = waitFor { shadowOf(launch).nextStartedActivity }
        controller = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        return controller.get()
    }

    /**
     * The user answers the permission prompt that the app started (Dexter asks through its own
     * activity, which then shows the system's prompt).
     */
    fun answerPrompt(main: MainActivity, permission: String, grant: Boolean) {
        val prompt = waitFor { shadowOf(main).nextStartedActivity }
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, prompt).setup().get()
        if (grant) shadowOf(main.application).grantPermissions(permission)
        dexter.onRequestPermissionsResult(42, arrayOf(permission),
            intArrayOf(if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        shadowOf(main.application).clearNextStartedActivities()
        waitFor { Unit }
    }

    /**
     * Lets the main looper and the app's background work run until what() gives a value.
     */
    fun <T> waitFor(what: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            what()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
        }
    }
}
