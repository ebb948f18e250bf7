/*
 * Completion hook that DataManager calls once when each get* request ends, whatever the outcome.
 */
package pl.renbelio.ilawskie_guide.utils

interface DataManagerCallback {
    fun onFinish()
}
