package com.bumptech.glide

import android.util.Log
import androidx.media3.exoplayer.ExoPlayer

/**
 * The app's player holder: [r] keeps the one ExoPlayer alive across PlayerActivity restarts and
 * [N] releases it. Also the open base class of app.state.ParcelableState.
 */
open class d {
    companion object {
        var r: ExoPlayer? = null

        fun N() {
            try {
                r?.release()
            } catch (e: Exception) {
                Log.e("UNITV_DEBUG", "PlayerHolder: erro ao liberar o player: ${e.message}")
            }
            r = null
        }
    }
}
