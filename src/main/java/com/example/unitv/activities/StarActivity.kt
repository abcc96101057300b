package com.example.unitv.activities

import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.channels.async.StarActivityAccessor

/** The STAR hub. */
class StarActivity : HubActivity("STAR") {
    @Suppress("UNCHECKED_CAST")
    override val viewModelHolder = ViewModelLazy(
        HubModel::class,
        StarActivityAccessor(this, 1) as () -> ViewModelStore,
        StarActivityAccessor(this, 0) as () -> ViewModelProvider.Factory,
        StarActivityAccessor(this, 2) as () -> CreationExtras,
    )
}
