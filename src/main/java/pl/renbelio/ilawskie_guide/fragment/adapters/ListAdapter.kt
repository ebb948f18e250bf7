/*
 * Binds a list of PointArray items to RecyclerView rows, showing each row's image, name, track
 * distance, colour swatch and map, player and distance controls according to the item's flags and
 * the connection flag. Bind stores the item's point, id and title in the holder, and the click
 * handlers read them from there to call the Listener. The play button drives the shared
 * PlayAudioManager. Switching to another row's audio kills the player and starts the new file 100
 * ms later, and playAudioFile then polls the manager to keep that row's seek bar, times and icon
 * current. Each new poll clears the previous one from disposable, and the owner of the list must
 * clear disposable when the list goes.
 */
package pl.renbelio.ilawskie_guide.fragment.adapters

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.models.PointArray
import pl.renbelio.ilawskie_guide.utils.Image
import pl.renbelio.ilawskie_guide.utils.PlayAudioManager

/**
 * items keeps the passed list itself, not a copy, so getItemCount and binding read whatever that
 * list holds.
 */
class ListAdapter(
        private var listener: Listener,
        array: ArrayList<PointArray>,
        ctx: Context,
        con: Boolean
) : RecyclerView.Adapter<ListAdapter.VerticalRecyclerViewHolder>() {

    /**
     * Points are nullable because a holder's point is null until it is bound.
     */
    interface Listener {
        fun onMapClick(point: PointArray?, title: String)

        fun onPlannerAdd(point: PointArray?)

        fun onPlannerRemove(point: PointArray?)

        /**
         * index is the holder's stored item id, not the adapter position; it is -1 if the row was
         * never bound with an id.
         */
        fun onSelect(index: Int, title: String)

        fun onDistanceClick(point: PointArray?)
    }

    private var items: ArrayList<PointArray> = array
    var context: Context = ctx
    /**
     * When false, every row bound afterwards hides its player; rows that are already bound keep
     * their state.
     */
    var connection: Boolean = con
    /**
     * Uses the pattern m:ss in UTC, and format treats a number as milliseconds since the epoch. So
     * 83000 gives "1:23", and 3723000 gives "2:03" because the hour is dropped.
     */
    private val timeFormatter: SimpleDateFormat
    /**
     * Polls the player for the row that plays; the screen that shows the list clears it when the
     * list goes.
     */
    val disposable: CompositeDisposable

    init {
        this.timeFormatter = SimpleDateFormat("m:ss", Locale.getDefault())
        this.timeFormatter.timeZone = TimeZone.getTimeZone("UTC")
        this.disposable = CompositeDisposable()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerticalRecyclerViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_item_list, parent, false)

        return VerticalRecyclerViewHolder(view)
    }

    /**
     * A missing id throws before anything else is set. The empty catch then swallows it, leaving
     * the row with no image, name or flags. Any later exception also skips the steps after it.
     */
    override fun onBindViewHolder(holder: VerticalRecyclerViewHolder, position: Int) {
        val item = items[position]
        try {
            // Non-recyclable holders are not reused for other positions, so a row's added flag and
            // player views stay with its item.
            holder.setIsRecyclable(false)
            holder.point = item
            if (item.id != null)
                holder.id = item.id!!
            else
                throw NullPointerException()

            Image.loadItemImage(item, context, holder.image, holder.imageProgress, holder.imageWrap, true)

            holder.name.text = getText(item.name)
            holder.title = getText(item.name)


                // An isMap of 0 leaves mapWrap at its layout visibility, because nothing here sets
                // it to GONE.
                if (item.isMap == null || item.isMap!! != 0) {
                    holder.mapWrap.visibility = View.VISIBLE
                }

                // trackDistance is compared as text. For example, "12" becomes the start string,
                // then " 12 ", then the end string.
                if (item.trackDistance != null && item.trackDistance != "0") {
                    holder.subTitle1.visibility = View.VISIBLE
                    holder.subTitle1.text = context.getString(R.string.track_distance_start) + " " + this.getText(item.trackDistance) + " " + context.getString(R.string.track_distance_end)
                } else {
                    holder.subTitle1.visibility = View.GONE
                    holder.subTitle1.text = ""
                }

                if (item.trackColor != null) {
                    holder.subTitle2.visibility = View.VISIBLE
                    try {
                        // parseColor throws on text it cannot read, such as a missing '#'. The
                        // catch then hides the swatch instead of failing the bind.
                        holder.subTitle2.setBackgroundColor(Color.parseColor(item.trackColor))
                    } catch (e: Throwable) {
                        holder.subTitle2.visibility = View.GONE
                    }

                    holder.subTitle2.text = " "

                } else {
                    holder.subTitle2.visibility = View.GONE
                }

                // The player shows only when showPlayer is 1, there is a connection and audioFile
                // is non-null. Otherwise audioURL keeps its earlier value, which starts as an
                // empty string.
                if (item.showPlayer == null || item.showPlayer!! != 1 || !this.connection) {
                    holder.playerWrap.visibility = View.GONE
                } else {
                    holder.playerWrap.visibility = View.VISIBLE
                    if (item.audioFile != null) {
                        holder.audioURL = item.audioFile
                    } else {
                        holder.playerWrap.visibility = View.GONE
                    }
                }

                holder.plannerWrap.visibility = View.GONE

                // The outer test lets null through, but the inner test shows distanceWrap only for
                // a non-null, non-zero isDistance. A null value leaves the layout default.
                if (item.isDistance == null || item.isDistance!! != 0) {
                    if (item.isDistance != null)
                        holder.distanceWrap.visibility = View.VISIBLE
                }
        } catch (e: Throwable) {
        }

    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The var fields hold bound data that the click lambdas read when clicked, so the handlers set
     * once here always use the latest bind.
     */
    inner class VerticalRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Planner state for this row, starting false and flipped on each planner click.
         */
        var added: Boolean = false
        var point: PointArray? = null
        var id: Int = -1
        var title: String = ""
        var audioURL: String = ""
        var name: TextView
        var imageWrap: FrameLayout
        var imageProgress: ProgressBar
        var image: ImageView
        var plannerWrap: LinearLayout
        var plannerImage: ImageView
        var plannerText: TextView
        var subTitle1: TextView
        var subTitle2: TextView
        var mapWrap: LinearLayout
        var playerWrap: LinearLayout
        var playPause: ImageView
        var seekBar: SeekBar
        var startTime: TextView
        var endTime: TextView
        var distanceWrap: FrameLayout

        init {
            this.name = itemView.findViewById(R.id.item_list_name)
            this.imageWrap = itemView.findViewById(R.id.item_list_image_wrap)
            this.imageProgress = itemView.findViewById(R.id.item_list_image_progress)
            this.image = itemView.findViewById(R.id.item_list_image)
            this.plannerWrap = itemView.findViewById(R.id.item_list_wrap_planner)
            this.plannerImage = itemView.findViewById(R.id.item_list_planner_image)
            this.plannerText = itemView.findViewById(R.id.item_list_planner_text)
            this.subTitle1 = itemView.findViewById(R.id.item_list_sub_title1)
            this.subTitle2 = itemView.findViewById(R.id.item_list_sub_title2)
            this.mapWrap = itemView.findViewById(R.id.item_list_wrap_map)
            this.playerWrap = itemView.findViewById(R.id.item_list_player_wrap)
            this.playPause = itemView.findViewById(R.id.item_list_player_button)
            this.seekBar = itemView.findViewById(R.id.item_list_player_seek_bar)
            this.startTime = itemView.findViewById(R.id.item_list_player_start_time)
            this.endTime = itemView.findViewById(R.id.item_list_player_end_time)
            this.distanceWrap = itemView.findViewById(R.id.item_list_wrap_distance)

            itemView.setOnClickListener { listener.onSelect(this.id, this.title) }
            this.mapWrap.setOnClickListener { listener.onMapClick(this.point, this.title) }

            // On removal the listener is called before the views change, and on adding after them;
            // added flips last in both cases.
            this.plannerWrap.setOnClickListener {
                if (this.added) {
                    listener.onPlannerRemove(this.point)
                    this.plannerImage.setImageResource(R.drawable.add_planner)
                    this.plannerText.text = context.getString(R.string.planner_add)
                } else {
                    this.plannerImage.setImageResource(R.drawable.remove_planner)
                    this.plannerText.text = context.getString(R.string.planner_remove)
                    listener.onPlannerAdd(this.point)
                }
                this.added = !this.added
            }

            // This has three cases. Another row's id kills the current player and starts this file
            // after a delay. The same id while playing pauses and shows the play icon. The same id
            // while paused calls play again, and the poll already running updates the views.
            this.playPause.setOnClickListener {
                if (this.id != PlayAudioManager.currentID) {
                    PlayAudioManager.killMediaPlayer()
                    // A Handler made without arguments uses the looper of the calling thread, here
                    // the click's thread.
                    val handler = Handler()
                    handler.postDelayed({
                        playAudioFile(this.audioURL, this.id, seekBar, startTime, endTime, playPause)
                        PlayAudioManager.isPlay = true
                        playPause.setImageDrawable(context.resources.getDrawable(R.drawable.ic_pause))
                    }, 100)

                } else {
                    if (PlayAudioManager.isPlay) {
                        PlayAudioManager.pause()
                        PlayAudioManager.isPlay = false
                        playPause.setImageDrawable(context.resources.getDrawable(R.drawable.ic_play))
                    } else {
                        PlayAudioManager.play(context, audioURL, id)
                    }
                }
            }
            this.distanceWrap.setOnClickListener{
                listener.onDistanceClick(this.point)
            }
        }
    }

    /**
     * Clearing disposable before the new subscription stops the previous row's poll, so only this
     * row's views keep being updated.
     */
    internal fun playAudioFile(url: String, id: Int, seekBar: SeekBar, itemStartTime: TextView, itemEndTime: TextView, itemPlay: ImageView) {
        PlayAudioManager.play(context, url, id)
        this.disposable.clear()
        this.initSeekBar(seekBar)
        // Polls the player to keep the seek bar, times and play/pause icon in sync
        this.disposable.add(Observable.interval(0L, 1, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ time ->
                if (PlayAudioManager.resetAll) {
                    // When resetAll is set, the row goes back to zero once and the flag is cleared
                    // so the reset does not repeat on every tick.
                    seekBar.setProgress(0)
                    itemStartTime.text = "0:00"
                    itemEndTime.text = "0:00"
                    itemPlay.setImageDrawable(context.resources.getDrawable(R.drawable.ic_play))
                    PlayAudioManager.resetAll = false
                }
                // Max is set before progress because SeekBar clamps progress to the current max.
                seekBar.setMax(PlayAudioManager.getTrackLength())
                seekBar.setProgress(PlayAudioManager.getPosition())

                if (PlayAudioManager.isPlay) {
                    itemPlay.setImageDrawable(this.context.resources.getDrawable(R.drawable.ic_pause))
                } else {
                    itemPlay.setImageDrawable(this.context.resources.getDrawable(R.drawable.ic_play))
                }
                // For example, a position of 65000 shows "1:05".
                itemStartTime.text = timeFormatter.format(PlayAudioManager.getPosition())
                itemEndTime.text = timeFormatter.format(PlayAudioManager.getTrackLength())

            }, { throwable -> }))

    }

    /**
     * Only releasing the thumb seeks, so the poll's own setProgress calls and moves during a drag
     * never reach the player.
     */
    private fun initSeekBar(seekBar: SeekBar) {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                PlayAudioManager.seekTo(seekBar.progress)
            }
        })
    }

    /**
     * A null name or distance text is replaced with a fixed placeholder, so views never get null.
     */
    private fun getText(name: String?): String {
        if (name == null)
            return "Enter a name from the CMS"
        else
            return name
    }
}
