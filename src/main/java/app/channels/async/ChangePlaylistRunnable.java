/*
 * Turns off the loading state of a ChangePlaylistActivity when run, whatever mode was passed in.
 */
package app.channels.async;

import com.example.unitv.activities.ChangePlaylistActivity;

public final class ChangePlaylistRunnable implements Runnable {
    public final int mode;
    public final ChangePlaylistActivity activity;

    public ChangePlaylistRunnable(ChangePlaylistActivity changePlaylistActivity, int mode) {
        this.mode = mode;
        this.activity = changePlaylistActivity;
    }

    @Override
    public final void run() {
        ChangePlaylistActivity changePlaylistActivity = this.activity;
        // Both branches call setLoading(false), so mode 0 and any other mode behave identically.
        switch (this.mode) {
            case 0:
                changePlaylistActivity.setLoading(false);
                return;
            default:
                changePlaylistActivity.setLoading(false);
                return;
        }
    }
}
