package listeners

/** The focus highlight of the app's rows under the name VodStreamAdapter uses. */
typealias FocusHighlightListener = app.channels.async.FocusChangeHandler
