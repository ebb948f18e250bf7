/*
 * Holds one app-wide MediaPlayer and public flags that tell callers whether audio is playing and
 * which id it belongs to; killMediaPlayer frees the player and resets the flags.
 */
package pl.renbelio.ilawskie_guide.utils

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

object PlayAudioManager {
    private var mediaPlayer: MediaPlayer? = null
    var isPlay = false
    var resetAll = false
    var currentID = -1

    @Throws(Exception::class)
    fun play(
        context: Context,
        url: String,
        id: Int
    ) {
        // An empty url does nothing. A player is only created when none exists, so while one is
        // alive a new url is ignored and the current track resumes under the new id.
        if (url != "") {
            if (mediaPlayer == null) mediaPlayer =
                MediaPlayer.create(context, Uri.parse(url))
            mediaPlayer!!.setOnCompletionListener { _ -> killMediaPlayer() }
            mediaPlayer!!.start()
            isPlay = true
            currentID = id
        }
    }

    fun killMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer!!.reset()
                mediaPlayer!!.release()
                mediaPlayer = null
                isPlay = false
                resetAll = true
                currentID = -1
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun pause() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer!!.pause()
                isPlay = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Needs a live player; before play or after killMediaPlayer the !! throws.
     */
    fun getPosition(): Int {
        return mediaPlayer!!.currentPosition
    }

    fun getTrackLength(): Int {
        return mediaPlayer!!.duration
    }

    fun seekTo(position: Int) {
        if (mediaPlayer != null) mediaPlayer!!.seekTo(position)
    }
}
