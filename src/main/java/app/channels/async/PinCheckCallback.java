/*
 * Handles the result of a PIN check for a live stream in PlayerActivity. On acceptance it hands
 * the captured stream to buildUrlsAndPlay. On rejection it shows a short toast, resolves the
 * current stream again from the activity's primary URL, reloads the EPG and resumes the existing
 * player if there is one.
 */
package app.channels.async;

import android.widget.Toast;

import com.example.unitv.activities.PlayerActivity;
import com.example.unitv.models.LiveStream;

import androidx.media3.exoplayer.ExoPlayer;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class PinCheckCallback implements Function1<Object, Object> {
    public final int index;
    public final PlayerActivity activity;
    public final LiveStream stream;

    public PinCheckCallback(PlayerActivity playerActivity, LiveStream liveStream, int index) {
        this.index = index;
        this.activity = playerActivity;
        this.stream = liveStream;
    }

    /**
     * obj must be a Boolean saying whether the PIN was accepted; both index values behave the same
     * and always return Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object obj) {
        Unit done = Unit.INSTANCE;
        LiveStream liveStream = this.stream;
        PlayerActivity playerActivity = this.activity;
        boolean pinAccepted = ((Boolean) obj).booleanValue();
        switch (this.index) {
            case 0:
                if (pinAccepted) {
                    // The captured stream is played only on this path; a rejected check never
                    // starts it.
                    playerActivity.buildUrlsAndPlay(liveStream);
                } else {
                    Toast.makeText(playerActivity, "PIN incorreto. Acesso negado.", Toast.LENGTH_SHORT).show();
                    // Instead of the captured stream, rejection re-resolves the stream from the
                    // activity's primary URL and then reloads the EPG with true.
                    playerActivity.resolveCurrentStreamFromUrl(playerActivity.getPrimaryUrl());
                    playerActivity.loadEpg(true);
                    ExoPlayer playerHandle = playerActivity.player;
                    // The player field may be null, in which case play is skipped and nothing
                    // resumes.
                    if (playerHandle != null) {
                        playerHandle.play();
                    }
                }
                return done;
            default:
                if (pinAccepted) {
                    playerActivity.buildUrlsAndPlay(liveStream);
                } else {
                    Toast.makeText(playerActivity, "PIN incorreto. Acesso negado.", Toast.LENGTH_SHORT).show();
                    playerActivity.resolveCurrentStreamFromUrl(playerActivity.getPrimaryUrl());
                    playerActivity.loadEpg(true);
                    ExoPlayer currentHandle = playerActivity.player;
                    if (currentHandle != null) {
                        currentHandle.play();
                    }
                }
                return done;
        }
    }
}
