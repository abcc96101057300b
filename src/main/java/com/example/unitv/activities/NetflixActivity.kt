package com.example.unitv.activities

import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.channels.async.NetflixActivityGetter

/** The NETFLIX hub. */
class NetflixActivity : HubActivity("NETFLIX") {
    @Suppress("UNCHECKED_CAST")
    override val viewModelHolder = ViewModelLazy(
        HubModel::class,
        NetflixActivityGetter(this, 1) as () -> ViewModelStore,
        NetflixActivityGetter(this, 0) as () -> ViewModelProvider.Factory,
        NetflixActivityGetter(this, 2) as () -> CreationExtras,
    )
}
