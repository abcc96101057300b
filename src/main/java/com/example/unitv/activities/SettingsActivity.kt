package com.example.unitv.activities

import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.channels.async.SettingsDataLoader
import com.example.unitv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Syncs the stored account's data on open and shows the result. */
class SettingsActivity : AppCompatActivity() {
    lateinit var statusView: TextView
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        statusView = findViewById(R.id.txtAccount)
        progressBar = findViewById(R.id.progressSync)
        lifecycleScope.launch(Dispatchers.IO) { SettingsDataLoader.load(this@SettingsActivity) }
    }
}
