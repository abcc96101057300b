/*
 * Click listener with three behaviours chosen by mode. Mode 0 reads saved login settings, builds
 * HLS and TS URLs for a LiveStream, opens LightPlayerActivity with them and falls back to
 * PlayerActivity if starting it throws, then dismisses a dialog. Mode 1 and any other mode record
 * the clicked row as the adapter's selection, pass its item to the adapter's onSelect callback and
 * move focus to a view.
 */
package app.channels.async;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import app.adapters.CatalogAdapter;
import app.adapters.ChannelRowHolder;
import app.adapters.LiveStreamHolder;

import com.example.unitv.activities.LightPlayerActivity;
import com.example.unitv.activities.MainActivity;
import com.example.unitv.activities.PlayerActivity;
import com.example.unitv.models.LiveStream;

import handlers.SelectionHandler;

import java.util.List;

public final class ViewClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * MainActivity for mode 0, ChannelRowHolder for mode 1 and LiveStreamHolder for any other
     * mode.
     */
    public final Object target;
    /**
     * A LiveStream for mode 0 and a CatalogAdapter otherwise.
     */
    public final Object data;
    /**
     * A Dialog for mode 0 and a View to focus otherwise.
     */
    public final KeyEvent.Callback view;

    public ViewClickListener(Object target, Object data, KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.target = target;
        this.data = data;
        this.view = callback;
    }

    @Override
    public final void onClick(View view) {
        KeyEvent.Callback callback = this.view;
        Object data = this.data;
        Object target = this.target;
        switch (mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) target;
                SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE);
                String username = sharedPreferences.getString("username", "");
                String password = sharedPreferences.getString("password", "");
                String baseUrl = sharedPreferences.getString("baseUrl", "");
                // Only username and baseUrl must be non-empty, and an empty password still goes
                // into the path. When the check fails, no player opens but the dialog is still
                // dismissed.
                if (username != null && username.length() != 0 && baseUrl != null && baseUrl.length() != 0) {
                    // Only the scheme and authority of the saved base URL are kept, so any path it
                    // has is dropped before /live/<username>/<password>/<streamId> is appended.
                    Uri uri = Uri.parse(baseUrl);
                    String scheme = uri.getScheme();
                    String authority = uri.getAuthority();
                    LiveStream liveStream = (LiveStream) data;
                    String baseUrlStream = scheme + "://" + authority + "/live/" + username + "/" + password + "/" + liveStream.getStreamId() + ".m3u8";
                    // Same path as the primary URL but ending in .ts, and passed as the fallback
                    // URL.
                    String secondaryUrlStream = uri.getScheme() + "://" + uri.getAuthority() + "/live/" + username + "/" + password + "/" + liveStream.getStreamId() + ".ts";
                    try {
                        Intent intent = new Intent(mainActivity, LightPlayerActivity.class);
                        intent.putExtra("EXTRA_URL", baseUrlStream);
                        intent.putExtra("EXTRA_FALLBACK", secondaryUrlStream);
                        intent.putExtra("EXTRA_NAME", liveStream.getName());
                        mainActivity.startActivity(intent);
                    } catch (Exception e) {
                        // The fallback intent uses different extra keys and carries no channel
                        // name.
                        Intent fallbackIntent = new Intent(mainActivity, PlayerActivity.class);
                        fallbackIntent.putExtra("extra_primary_url", baseUrlStream);
                        fallbackIntent.putExtra("extra_fallback_url", secondaryUrlStream);
                        mainActivity.startActivity(fallbackIntent);
                    }
                }
                ((Dialog) callback).dismiss();
                return;
            case 1:
                int rowPosition = ((ChannelRowHolder) target).getAdapterPosition();
                // A position of -1 is ignored, so the item list is never indexed with it.
                if (rowPosition != -1) {
                    CatalogAdapter rowAdapter = (CatalogAdapter) data;
                    // selectedIndex is set before onSelect runs, so the callback already sees the
                    // new selection.
                    rowAdapter.selectedIndex = rowPosition;
                    rowAdapter.onSelect.invoke(((List) rowAdapter.items).get(rowPosition));
                    ((View) callback).requestFocus();
                    return;
                }
                return;
            default:
                int streamPosition = ((LiveStreamHolder) target).getAdapterPosition();
                // Same flow as mode 1, but onSelect is cast to SelectionHandler, which throws
                // ClassCastException if it is any other type.
                if (streamPosition != -1) {
                    CatalogAdapter streamAdapter = (CatalogAdapter) data;
                    streamAdapter.selectedIndex = streamPosition;
                    ((SelectionHandler) streamAdapter.onSelect).invoke(((List) streamAdapter.items).get(streamPosition));
                    ((View) callback).requestFocus();
                    return;
                }
                return;
        }
    }
}
