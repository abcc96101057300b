package callbacks

/** Handler of a chosen row: gets the row's item (a channel, stream, movie or season label). */
typealias OnStreamClick = (Any?) -> Any?
