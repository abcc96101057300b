/*
 * Filters channels for the given labels on the Default dispatcher. Back on the caller's context,
 * it either shows a not-found toast and closes the dialog, or fills the recycler with a
 * ChannelAdapter and schedules a scroll.
 */
package app.channels.async

import android.app.Dialog
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import callbacks.RecyclerScrollRunnable
import com.example.unitv.activities.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShowFilteredChannelsTask(
    private val activity: MainActivity,
    private val modalDialog: Dialog,
    private val channelRecycler: RecyclerView,
    private val streams: List<String>
) {
    suspend fun run() {
        // The toast and adapter calls after this resume on the caller's dispatcher, so run is
        // expected to be launched on the main thread.
        val filtered = withContext(Dispatchers.Default) {
            FilterStreamsTask(activity, streams).run()
        }
        if (filtered.isEmpty()) {
            Toast.makeText(activity, "Canais não localizados na sua lista.", Toast.LENGTH_SHORT).show()
            // Errors from dismiss are ignored so the early return still happens.
            try { modalDialog.dismiss() } catch (ignored: Exception) { }
            return
        }
        val adapter = ChannelAdapter(filtered, activity, modalDialog)
        channelRecycler.adapter = adapter
        // The 200 ms delay lets the recycler take the new adapter before the scroll runs.
        channelRecycler.postDelayed(RecyclerScrollRunnable(channelRecycler, 20), 200)
    }
}
