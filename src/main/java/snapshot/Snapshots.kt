package snapshot

import app.state.ValueRecord

/**
 * The plainest snapshot model: one global snapshot with an id, the ids it can't see and an optional
 * read observer; a state's records are chained by the snapshot id that wrote them.
 */
object Snapshots {
    val lock = Any()

    class Snapshot(private val id: Int, private val invalid: Set<Int>) {
        var readObserver: ((Any) -> Unit)? = null

        fun snapshotId(): Int = id

        fun invalidIds(): Set<Int> = invalid
    }

    /**
     * Id 1 with nothing invalid: every record written at id 1 or below is visible.
     */
    private val global = Snapshot(1, emptySet())

    fun currentSnapshot(): Snapshot = global

    /** The newest record of the chain that [id] may see: written at or before it, and not invalid. */
    fun readable(record: ValueRecord, id: Int, invalid: Set<Int>): ValueRecord? {
        // The whole chain is walked, since it need not be ordered. E.g. chain 3→1→2 read at id 2
        // gives record 2; with invalid {2} it gives record 1; with no record at or below id it
        // gives null.
        var best: ValueRecord? = null
        var current: ValueRecord? = record
        while (current != null) {
            val written = current.snapshotId
            if (written <= id && written !in invalid && (best == null || written > best.snapshotId)) {
                best = current
            }
            current = current.next
        }
        return best
    }

    fun firstRecord(holder: ValueRecord): ValueRecord = holder
}
