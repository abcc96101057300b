/*
 * Calls MainActivity.refresh immediately and then every 30 seconds while the scope is active; an
 * exception from refresh ends the loop.
 */
package app.channels.async

import com.example.unitv.activities.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class MainActivityPollLoop(
    private val activity: MainActivity
) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            MainActivity.refresh(activity)
            delay(30_000)
        }
    }
}
