package handlers

import com.example.unitv.models.LiveStream

/** Handler of a live-stream row (CatalogAdapter type 1): gets the chosen LiveStream. */
class SelectionHandler(private val onStream: (LiveStream) -> Unit) : (Any?) -> Any? {
    /**
     * The cast throws for any other item, null included.
     */
    override fun invoke(item: Any?): Any? = onStream(item as LiveStream)
}
