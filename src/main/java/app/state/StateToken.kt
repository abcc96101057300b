package app.state

/** A state's token, created with its id when a ParcelableState is built. */
class StateToken(val id: Int)
