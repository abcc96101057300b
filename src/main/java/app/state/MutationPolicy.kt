package app.state

/** Tells whether a new value of a state is the same as the old one. */
fun interface MutationPolicy {
    /**
     * The shown policies are all symmetric in a and b.
     */
    fun equivalent(a: Any?, b: Any?): Boolean
}
