package app.channels.async

import com.example.unitv.activities.MainActivity

class MainActivityGetter(
    private val activity: MainActivity,
    private val index: Int
) : () -> Any {
    override fun invoke(): Any {
        // Index 0 and 1 pick the view-model factory and store; any other index the creation extras.
        return when (index) {
            0 -> activity.defaultViewModelProviderFactory
            1 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
