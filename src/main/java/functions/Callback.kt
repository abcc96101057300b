package functions

/** A one-argument callback that Java code implements or calls: Kotlin's Function1 under the app's name. */
interface Callback : (Any?) -> Any?
