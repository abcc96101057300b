package app.state

import snapshot.Snapshots

/** One value of a state, written in the current snapshot; [next] chains older records. */
class ValueRecord(val value: Any?) {
    /**
     * Fixed when the record is built and never updated afterwards.
     */
    val snapshotId: Int = Snapshots.currentSnapshot().snapshotId()
    var next: ValueRecord? = null
}
