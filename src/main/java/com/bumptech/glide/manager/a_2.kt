package com.bumptech.glide.manager

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.example.unitv.R

/** Loads a poster URL into a view with Glide; no URL shows the placeholder. */
object a_2 {
    fun o(view: ImageView, url: String?) {
        if (url.isNullOrBlank()) {
            view.setImageResource(R.drawable.ic_placeholder)
            return
        }
        Glide.with(view.context).load(url).placeholder(R.drawable.ic_placeholder)
            .error(R.drawable.ic_placeholder).into(view)
    }
}
