package app.state

/** The known mutation policies, the ones ParcelableState can write to a Parcel. */
object EqualityPolicy {
    /**
     * This order matches the creator's codes 0, 1 and 2.
     */
    val structural = MutationPolicy { a, b -> a == b }
    val neverEqual = MutationPolicy { _, _ -> false }
    val referential = MutationPolicy { a, b -> a === b }
}
