/*
 * Rebuilds a ParcelableState from a Parcel by reading the value with ParcelableState's class
 * loader and then mapping the int code back to one of EqualityPolicy's three shared policies.
 */
package app.state

import android.os.Parcel
import android.os.Parcelable

/** Reads a ParcelableState in writeToParcel's order: the value, then the policy code 0, 1 or 2. */
class ParcelableStateCreator : Parcelable.Creator<ParcelableState> {
    override fun createFromParcel(parcel: Parcel): ParcelableState {
        val value = parcel.readValue(ParcelableState::class.java.classLoader)
        // Any code other than 0, 1 or 2 throws, so the order and codes read here must match what
        // was written.
        val policy = when (parcel.readInt()) {
            0 -> EqualityPolicy.structural
            1 -> EqualityPolicy.neverEqual
            2 -> EqualityPolicy.referential
            else -> throw IllegalStateException("Unsupported MutableState policy code")
        }
        return ParcelableState(value, policy)
    }

    override fun newArray(size: Int): Array<ParcelableState?> = arrayOfNulls(size)
}
