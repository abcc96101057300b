package app.state

import android.os.Parcel
import android.os.Parcelable
import snapshot.Snapshots

/**
 * A mutable state that can be saved to a [Parcel].
 *
 * Reading [value] goes through the current snapshot, so a value modified within a snapshot
 * is returned as modified there.
 *
 * @property holder the record that holds the value of this state
 * @property policy the mutation policy of this state
 * @param value the initial value
 */
class ParcelableState(
  value: Any?,
  policy: MutationPolicy
) : Parcelable {

  init {
    StateToken(0)
  }

  val policy: MutationPolicy = policy
  val holder: ValueRecord = ValueRecord(value)

  /**
   * Current value, read through the current snapshot.
   */
  val value: Any?
    get() {
      val snapshot = Snapshots.currentSnapshot()
      // The read observer is notified before the value is resolved, so the read is recorded even
      // when resolution fails.
      snapshot.readObserver?.invoke(this)
      // The first lookup runs without the lock; only when no readable record is found does it
      // retry under the lock against the current snapshot, which may have changed meanwhile.
      val record = Snapshots.readable(holder, snapshot.snapshotId(), snapshot.invalidIds())
        ?: synchronized(Snapshots.lock) {
          val current = Snapshots.currentSnapshot()
          Snapshots.readable(holder, current.snapshotId(), current.invalidIds())
            ?: throw IllegalStateException("Reading a state that was created after the snapshot was taken or in a snapshot that has not yet been applied")
        }
      return record.value
    }

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // The value is written through the snapshot getter, so the parcel holds what is visible in the
    // current snapshot.
    dest.writeValue(value)
    // The policy is encoded as an int after the value; the creator must read them in the same
    // order. Custom policies cannot be parcelled and throw.
    val type: Int = when (policy) {
      EqualityPolicy.structural -> 0
      EqualityPolicy.neverEqual -> 1
      EqualityPolicy.referential -> 2
      else -> throw IllegalStateException("Only known types of MutableState's SnapshotMutationPolicy are supported")
    }

    dest.writeInt(type)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<ParcelableState> = ParcelableStateCreator()
  }

  /**
   * toString reads the first record directly, skipping the snapshot and the read observer, so
   * printing does not register as a read.
   */
  override fun toString(): String = "MutableState(value=${Snapshots.firstRecord(holder).value})" + "@${hashCode()}"

}
