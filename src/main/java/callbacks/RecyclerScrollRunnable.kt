package callbacks

import androidx.recyclerview.widget.RecyclerView

/**
 * Brings a freshly filled list to its top and gives its first row the focus, so the remote can
 * move through it at once. [kind] is the caller's code; every kind does the same.
 */
class RecyclerScrollRunnable(private val recycler: RecyclerView, private val kind: Int) : Runnable {
    override fun run() {
        recycler.scrollToPosition(0)
        // This is null while row 0 is not laid out, and the focus then stays where it was.
        recycler.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
    }
}
