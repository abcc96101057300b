package app.channels.async

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.activities.SettingsActivity
import com.example.unitv.utils.AppCache
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** No stored credentials: says so and opens the playlist choice. */
fun PromptLoginCoroutine(activity: SettingsActivity) {
    activity.statusView.text = "Nenhuma conta configurada. Escolha uma lista."
    Toast.makeText(activity, "Faça login escolhendo uma lista.", Toast.LENGTH_LONG).show()
    // The status text is set first, so it still shows on the way back from the playlist choice.
    activity.startActivity(Intent(activity, ChangePlaylistActivity::class.java))
}

/** The sync went through: shows the account and how many channels, movies and series it holds. */
fun ApplySettingsCoroutine(activity: SettingsActivity) {
    val info = AppCache.userInfo
    // exp_date counts seconds and Date wants milliseconds, hence the ×1000; a missing date shows
    // "-".
    val expiry = info?.exp_date?.let { SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(it * 1000)) } ?: "-"
    // The counts are AppCache as it stands now; missing user info leaves the name and status
    // empty.
    activity.statusView.text = "Usuário: ${info?.username.orEmpty()}\n" +
        "Status: ${info?.status.orEmpty()}\n" +
        "Vencimento: $expiry\n" +
        "Canais: ${AppCache.liveStreams.size}\n" +
        "Filmes: ${AppCache.vodStreams.size}\n" +
        "Séries: ${AppCache.series.size}"
}

/** The sync failed: shows the error. */
fun ShowSyncExceptionCoroutine(activity: SettingsActivity, error: Exception) {
    // A null message shows as "null" in the text.
    activity.statusView.text = "Erro ao sincronizar: ${error.message}"
    Toast.makeText(activity, "Erro ao sincronizar.", Toast.LENGTH_LONG).show()
}

/** The sync ended, however it ended: the spinner goes. */
fun ReportSyncStateCoroutine(activity: SettingsActivity) {
    // Runs after success and failure alike, so the spinner never stays up.
    activity.progressBar.visibility = View.GONE
}
