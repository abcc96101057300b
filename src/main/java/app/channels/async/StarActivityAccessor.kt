/*
 * Wraps a StarActivity and an index as a no-argument function that, when called, returns one of
 * the activity's view-model lookups: its provider factory for 0 and its view-model store for 1.
 */
package app.channels.async

import com.example.unitv.activities.StarActivity

class StarActivityAccessor(
    private val activity: StarActivity,
    private val index: Int
) : () -> Any? {

    /**
     * Any index other than 0 or 1 falls back to the default creation extras.
     */
    override fun invoke(): Any? = when (index) {
        0 -> {
            with(activity) {
                defaultViewModelProviderFactory
            }
        }
        1 -> {
            with(activity) {
                viewModelStore
            }
        }
        else -> {
            with(activity) {
                defaultViewModelCreationExtras
            }
        }
    }
}
