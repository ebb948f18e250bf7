/*
 * Reports whether the device has an active network that is connected. It gives false when there is
 * no active network at all.
 */
package pl.renbelio.ilawskie_guide.utils

import android.content.Context
import android.net.ConnectivityManager

class AvailableNetwork {
    fun verifyAvailableNetwork(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
}
