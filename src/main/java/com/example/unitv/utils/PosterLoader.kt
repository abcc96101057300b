package com.example.unitv.utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.example.unitv.R

/** Loads a poster URL into a view with Glide; no URL shows the placeholder. */
object PosterLoader {
    fun load(view: ImageView, url: String?) {
        // A null or blank URL never reaches Glide and sets the placeholder directly.
        if (url.isNullOrBlank()) {
            view.setImageResource(R.drawable.ic_placeholder)
            return
        }
        // The same placeholder shows while loading and after a failed load.
        Glide.with(view.context).load(url).placeholder(R.drawable.ic_placeholder)
            .error(R.drawable.ic_placeholder).into(view)
    }
}
