/*
 * Checks XC credentials against a server's user-info endpoint. For an active, unexpired account it
 * stores the user info through ChannelLoader and returns true. Every other outcome returns false:
 * a failed or empty response, a body mentioning a block, a body that is not JSON, a parse error,
 * an inactive status or a past expiry. Any exception is logged and also gives false.
 */
package app.channels.async

import android.util.Log
import com.example.unitv.activities.SplashActivity
import com.example.unitv.models.UserApiResponse
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.ChannelLoader
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.util.Date

/**
 * Valida credenciais XC e salva dados do usuário
 */
suspend fun SplashXcValidator(server: String, user: String, pass: String, activity: SplashActivity): Boolean {
    return try {
        val api = RetrofitClient.getApiForUrl(server)
        val response = api.getUserInfo(user, pass)
        
        if (response.isSuccessful && response.body() != null) {
            val body = response.body()!!.string()
            
            if (body.contains("User blocked", ignoreCase = true)) {
                return false
            }
            
            // A body that does not start with a JSON object is rejected before Gson parses it.
            if (!body.trim().startsWith("{")) {
                return false
            }
            
            val gson = Gson()
            val userResponse = try {
                gson.fromJson(body, UserApiResponse::class.java)
            } catch (e: JsonSyntaxException) {
                return false
            }
            
            val info = userResponse.userInfo
            
            if (info != null && "Active".equals(info.status, ignoreCase = true)) {
                // A null expiry counts as no expiry.
                if (info.exp_date != null) {
                    // exp_date is in seconds, so it is multiplied by 1000 to get milliseconds; for
                    // example, 1700000000 becomes 1700000000000.
                    val expDate = Date(info.exp_date * 1000)
                    if (expDate.before(Date())) {
                        return false 
                    }
                }
                ChannelLoader.setUserInfo(activity, info)
                return true
            }
            false
        } else {
            false
        }
    } catch (e: Exception) {
        Log.w("SplashIBO", "Erro validando XC: ${e.message}")
        false
    }
}
