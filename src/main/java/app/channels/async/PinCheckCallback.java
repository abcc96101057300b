package app.channels.async;

import android.widget.Toast;

import com.example.unitv.activities.PlayerActivity;
import com.example.unitv.models.LiveStream;

import functions.Callback;
import media.PlayerHandle;
import player.PlayerBase;
import results.Done;

public final class PinCheckCallback implements Callback {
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
     * and always return Done.INSTANCE.
     */
    @Override
    public final Object invoke(Object obj) {
        Done done = Done.INSTANCE;
        LiveStream liveStream = this.stream;
        PlayerActivity playerActivity = this.activity;
        boolean pinAccepted = ((Boolean) obj).booleanValue();
        switch (this.index) {
            case 0:
                int flags = PlayerActivity.defaultFlags;
                if (pinAccepted) {
                    playerActivity.buildUrlsAndPlay(liveStream);
                } else {
                    Toast.makeText(playerActivity, "PIN incorreto. Acesso negado.", 0).show();
                    PlayerHandle playerHandle = playerActivity.playerHolder;
                    if (playerHandle != null) {
                        ((PlayerBase) playerHandle).play();
                    }
                }
                return done;
            default:
                int defaultCaseFlags = PlayerActivity.defaultFlags;
                if (pinAccepted) {
                    playerActivity.buildUrlsAndPlay(liveStream);
                } else {
                    Toast.makeText(playerActivity, "PIN incorreto. Acesso negado.", 0).show();
                    PlayerHandle currentHandle = playerActivity.playerHolder;
                    if (currentHandle != null) {
                        ((PlayerBase) currentHandle).play();
                    }
                }
                return done;
        }
    }
}
