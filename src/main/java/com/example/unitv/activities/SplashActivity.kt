package com.example.unitv.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.channels.async.SplashXcValidator
import com.example.unitv.R
import com.example.unitv.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The launcher: checks the stored account with the panel; active and unexpired opens the home,
 * anything else the playlist choice.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        val baseUrl = prefs.getString("baseUrl", "").orEmpty()
        val username = prefs.getString("username", "").orEmpty()
        val password = prefs.getString("password", "").orEmpty()
        if (baseUrl.isEmpty() || username.isEmpty() || password.isEmpty()) {
            open(ChangePlaylistActivity::class.java)
            return
        }

        lifecycleScope.launch {
            val valid = withContext(Dispatchers.IO) {
                SplashXcValidator(baseUrl, username, password, this@SplashActivity)
            }
            if (valid) {
                RetrofitClient.configureRetrofit(baseUrl)
                open(MainActivity::class.java)
            } else {
                Toast.makeText(this@SplashActivity, "Conta inválida ou expirada. Escolha uma lista.", Toast.LENGTH_LONG).show()
                open(ChangePlaylistActivity::class.java)
            }
        }
    }

    private fun open(target: Class<*>) {
        startActivity(Intent(this, target))
        finish()
    }
}
