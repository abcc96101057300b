/*
 * Checks under Robolectric that a ParcelableState written to a Parcel and read back through its
 * CREATOR keeps its value and the very same policy object for each of three EqualityPolicy
 * members. A state with a custom MutationPolicy instead throws IllegalStateException on write. The
 * second test installs a read observer on the current snapshot and shows that reading value is
 * reported while toString is not, then checks what ChoreographerLambda returns inside runBlocking.
 */
package com.example.unitv

import android.os.Parcel
import android.view.Choreographer
import app.state.ChoreographerLambda
import app.state.EqualityPolicy
import app.state.MutationPolicy
import app.state.ParcelableState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import snapshot.Snapshots

@RunWith(RobolectricTestRunner::class)
class ParcelableStateTest {
    @Test
    fun survivesAParcelWithEachKnownPolicyAndRefusesOthers() {
        for (policy in listOf(EqualityPolicy.structural, EqualityPolicy.neverEqual, EqualityPolicy.referential)) {
            val parcel = Parcel.obtain()
            ParcelableState("x", policy).writeToParcel(parcel, 0)
            // Rewinds the parcel to its start, or createFromParcel would begin reading after the
            // data just written.
            parcel.setDataPosition(0)
            val copy = ParcelableState.CREATOR.createFromParcel(parcel)
            assertEquals("x", copy.value)
            assertSame(policy, copy.policy)
        }
        val custom = ParcelableState("x", MutationPolicy { _, _ -> true })
        // runCatching turns the write into a Result so the test can compare the thrown class, and
        // a missing exception fails as null.
        assertEquals(IllegalStateException::class.java, runCatching { custom.writeToParcel(Parcel.obtain(), 0) }.exceptionOrNull()?.javaClass)
    }

    @Test
    fun readingTheValueNotifiesTheSnapshotButPrintingDoesNot() {
        val reads = ArrayList<Any>()
        val state = ParcelableState("x", EqualityPolicy.structural)
        Snapshots.currentSnapshot().readObserver = { reads.add(it) }
        try {
            state.toString()
            assertEquals(emptyList<Any>(), reads)
            state.value
            assertEquals(listOf<Any>(state), reads)
        } finally {
            // Cleared in finally so a failed assertion does not leave the observer set on the
            // snapshot for later tests.
            Snapshots.currentSnapshot().readObserver = null
        }
        assertSame(Choreographer.getInstance(), runBlocking { ChoreographerLambda(this) })
    }
}
