package recycler

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/** DiffUtil under the app's names: [calculate] a list change, then [Result.dispatchTo] an adapter. */
object ItemDiffer {
    fun calculate(callback: DiffUtil.Callback): Result = Result(DiffUtil.calculateDiff(callback))

    class Result(private val diff: DiffUtil.DiffResult) {
        fun dispatchTo(adapter: RecyclerView.Adapter<*>) {
            diff.dispatchUpdatesTo(adapter)
        }
    }
}
