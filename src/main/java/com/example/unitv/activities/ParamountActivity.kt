package com.example.unitv.activities

import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.channels.async.ParamountActivityGetter

/** The PARAMOUNT hub. */
class ParamountActivity : HubActivity("PARAMOUNT") {
    @Suppress("UNCHECKED_CAST")
    override val viewModelHolder = ViewModelLazy(
        HubModel::class,
        ParamountActivityGetter(this, 1) as () -> ViewModelStore,
        ParamountActivityGetter(this, 0) as () -> ViewModelProvider.Factory,
        ParamountActivityGetter(this, 2) as () -> CreationExtras,
    )
}
