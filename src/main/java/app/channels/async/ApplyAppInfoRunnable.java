/*
 * Applies an AppInfoModel to a ChangePlaylistActivity when run, then turns the activity's loading
 * state off only if the refresh flag was set; otherwise loading is left as it was.
 */
package app.channels.async;

import com.example.unitv.activities.ChangePlaylistActivity;
import com.example.unitv.models.AppInfoModel;

public final class ApplyAppInfoRunnable implements Runnable {
    public final ChangePlaylistActivity activity;
    public final AppInfoModel appInfo;
    /**
     * When false, run leaves the loading indicator untouched after applying the info.
     */
    public final boolean refresh;

    public ApplyAppInfoRunnable(ChangePlaylistActivity changePlaylistActivity, AppInfoModel appInfoModel, boolean refresh) {
        this.activity = changePlaylistActivity;
        this.appInfo = appInfoModel;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        ChangePlaylistActivity changePlaylistActivity = this.activity;
        changePlaylistActivity.applyAppInfo(this.appInfo);
        if (this.refresh) {
            changePlaylistActivity.setLoading(false);
        }
    }
}
