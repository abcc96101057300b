/*
 * Click listener that asks a PlayerActivity to cycle to one fixed video quality, chosen by the
 * index given at construction.
 */
package app.channels.async;

import android.view.View;

import channels.VideoQuality;

import com.example.unitv.activities.PlayerActivity;

public final class QualityClickListener implements View.OnClickListener {
    public final int index;
    public final PlayerActivity activity;

    public QualityClickListener(PlayerActivity playerActivity, int index) {
        this.index = index;
        this.activity = playerActivity;
    }

    @Override
    public final void onClick(View view) {
        PlayerActivity playerActivity = this.activity;
        // Index 0 picks HEVC, 1 picks SD and 2 picks HD. Any other value, including a negative
        // one, picks FHD.
        switch (this.index) {
            case 0:
                playerActivity.cycleQuality(VideoQuality.HEVC);
                return;
            case 1:
                playerActivity.cycleQuality(VideoQuality.SD);
                return;
            case 2:
                playerActivity.cycleQuality(VideoQuality.HD);
                return;
            default:
                playerActivity.cycleQuality(VideoQuality.FHD);
                return;
        }
    }
}
