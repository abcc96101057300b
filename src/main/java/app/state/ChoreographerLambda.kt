package app.state

import android.view.Choreographer
import kotlinx.coroutines.CoroutineScope

/**
 * Suspending block that returns the [Choreographer] of the thread it runs on.
 */
val ChoreographerLambda: suspend CoroutineScope.() -> Choreographer = {
    Choreographer.getInstance()
}
