package channels

import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import com.example.unitv.activities.PlayerActivity

/**
 * Touch twins of the remote's keys: a double tap opens the quality overlay (ENTER), a long press the
 * channel list overlay (DPAD_LEFT).
 */
class PlayerGestureListener(private val activity: PlayerActivity) : GestureDetector.SimpleOnGestureListener() {
    /**
     * Returning true on down is needed, or GestureDetector never reports the tap or the long
     * press.
     */
    override fun onDown(e: MotionEvent): Boolean = true

    /**
     * Only a down event is sent, never the matching up.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean =
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))

    override fun onLongPress(e: MotionEvent) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
    }
}
