package app.channels.async

import com.example.unitv.activities.CanaisActivity

/** CanaisActivity's observer of its channel list: shows each new list. */
class ObserverCallback(private val activity: CanaisActivity) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(channels: Any?): Any? {
        // The value must be a non-null list, since a null fails the cast.
        activity.adapter.setItems(channels as List<Any>)
        return Unit
    }
}
