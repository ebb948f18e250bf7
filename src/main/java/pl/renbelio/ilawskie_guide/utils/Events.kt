package pl.renbelio.ilawskie_guide.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.LatLng

/**
 * Hands links, calls, sharing and navigation over to the device's own apps.
 */
object Events {

    /**
     * Addresses without a scheme, such as "www.example.pl", are opened as http.
     */
    fun openURL(url: String?, context: Context) {
        val address = if (url!!.startsWith("http://") || url.startsWith("https://")) url else "http://$url"
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(address)))
    }

    /**
     * Calls at once when CALL_PHONE is granted, otherwise opens the dialer with the number.
     */
    fun makeCall(number: String, context: Context) {
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
        start(context, Intent(if (granted) Intent.ACTION_CALL else Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))))
    }

    fun share(context: Context, text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        start(context, Intent.createChooser(send, null))
    }

    fun openNav(context: Context, latLng: LatLng) {
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse("geo:${latLng.latitude},${latLng.longitude}?q=${latLng.latitude},${latLng.longitude}")))
    }

    private fun start(context: Context, intent: Intent) {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
