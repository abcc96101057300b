package com.example.unitv.utils

/** The poster click (kinds 5 and 6) of the app's click listener. */
typealias ClickAction = ItemClickListener
