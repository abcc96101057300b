/*
 * Runnable for a PlayerActivity that either recovers from a stalled stream or restarts playback,
 * depending on mode. Mode 0 checks whether the player is still buffering and, if so, picks another
 * stream: first the next entry in the current quality group, otherwise the first entry of a
 * neighbouring group or SD. A switch clears the quality map and EPG fields, refreshes the EPG
 * views, reloads the EPG and plays the new stream. Any other mode calls prepare and then play on
 * the current player.
 */
package app.channels.async;

import android.util.Log;
import android.widget.Toast;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import channels.VideoQuality;

import com.example.unitv.activities.PlayerActivity;
import com.example.unitv.models.LiveStream;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.List;

public final class StallRecoveryRunnable implements Runnable {
    /** How long the player may stay buffering before mode 0 switches streams. */
    public static final long STALL_TIMEOUT_MS = 10_000L;

    public final int mode;
    public final PlayerActivity activity;

    public StallRecoveryRunnable(PlayerActivity playerActivity, int mode) {
        this.mode = mode;
        this.activity = playerActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            // Mode 0 acts only if the player is still buffering when this delayed check runs;
            // otherwise it just clears the overlay flag.
            case 0:
                PlayerActivity playerActivity = this.activity;
                // The overlay flag is cleared on every mode-0 run, whether or not a stall is
                // found.
                playerActivity.overlayVisibleFlag = false;
                ExoPlayer playerHandle = playerActivity.player;
                if (playerHandle != null && playerHandle.getPlaybackState() == Player.STATE_BUFFERING) {
                    String logTag = playerActivity.logTag;
                    Log.w(logTag, "STALL > " + STALL_TIMEOUT_MS + "ms detectado. Tentando trocar automaticamente...");
                    // An empty map, including the one left by an earlier switch below, is rebuilt
                    // before the lookup.
                    if (playerActivity.qualityOptions.isEmpty()) {
                        playerActivity.qualityOptions = playerActivity.buildQualityOptions();
                    }
                    LiveStream liveStream = playerActivity.currentChannelStream;
                    String name;
                    // The quality group is derived from the playing stream's name, or from
                    // channelName when there is no stream or it has no name.
                    if (liveStream == null || (name = liveStream.getName()) == null) {
                        name = playerActivity.channelName;
                    }
                    VideoQuality quality = PlayerActivity.qualityFromName(name);
                    LiveStream playingStream = playerActivity.currentChannelStream;
                    Integer currentId;
                    if (playingStream != null) {
                        currentId = Integer.valueOf(playingStream.getStreamId());
                    } else {
                        currentId = null;
                    }
                    List streams = playerActivity.qualityOptions.get(quality);
                    LiveStream nextStream;
                    // A group with a single stream offers no alternative, so only groups of two or
                    // more are cycled.
                    if (streams != null && !streams.isEmpty() && streams.size() > 1) {
                        // Stays -1 when the current id is null or not in the group, which makes
                        // the next index 0.
                        int currentIndex = -1;
                        if (currentId != null) {
                            int position = 0;
                            for (LiveStream candidate : (List<LiveStream>) streams) {
                                if (candidate.getStreamId() == currentId.intValue()) {
                                    currentIndex = position;
                                    break;
                                }
                                position++;
                            }
                        }
                        // Adding size keeps the value non-negative before the modulo. With three
                        // streams, current 0 gives 1, current 2 wraps to 0, and not found (-1)
                        // gives 0.
                        int nextIndex = (streams.size() + currentIndex + 1) % streams.size();
                        // The new position is stored even if the candidate is rejected just below.
                        playerActivity.qualityPositions.put(quality, Integer.valueOf(nextIndex));
                        nextStream = (LiveStream) streams.get(nextIndex);
                        // A candidate with the current stream id, possible when the list holds
                        // duplicate ids, does not count as a switch.
                        if (currentId != null && nextStream.getStreamId() == currentId.intValue()) {
                            nextStream = null;
                        }
                    } else {
                        nextStream = null;
                    }
                    if (nextStream == null) {
                        // No other stream in this quality group: try the neighbouring group, then SD
                        int ordinal = quality.ordinal();
                        VideoQuality videoQuality;
                        // Ordinals 0 and 2 fall back to HD, and 1 and 3 to FHD; any other ordinal
                        // throws NoWhenBranchMatchedException.
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                if (ordinal != 2) {
                                    if (ordinal != 3) {
                                        throw new NoWhenBranchMatchedException();
                                    }
                                    videoQuality = VideoQuality.FHD;
                                } else {
                                    videoQuality = VideoQuality.HD;
                                }
                            } else {
                                videoQuality = VideoQuality.FHD;
                            }
                        } else {
                            videoQuality = VideoQuality.HD;
                        }
                        List fallbackStreams = playerActivity.qualityOptions.get(videoQuality);
                        // SD is tried only when the fallback group is missing from the map; an
                        // empty fallback list gives null without trying SD.
                        if (fallbackStreams == null) {
                            fallbackStreams = playerActivity.qualityOptions.get(VideoQuality.SD);
                        }
                        if (fallbackStreams != null) {
                            nextStream = (LiveStream) CollectionsKt.firstOrNull(fallbackStreams);
                        } else {
                            nextStream = null;
                        }
                    }
                    if (nextStream != null) {
                        LiveStream activeStream = playerActivity.currentChannelStream;
                        // The switch goes ahead only when the chosen stream differs from the
                        // current one or nothing is playing.
                        if (activeStream == null || nextStream.getStreamId() != activeStream.getStreamId()) {
                            Toast.makeText(playerActivity, "Sinal travado. Trocando para: " + nextStream.getName(), Toast.LENGTH_SHORT).show();
                            playerActivity.currentChannelStream = nextStream;
                            playerActivity.channelName = nextStream.getName();
                            // Emptying the map makes the next stall check rebuild options for the
                            // new stream.
                            playerActivity.qualityOptions = MapsKt.emptyMap();
                            playerActivity.epgAgora = "";
                            playerActivity.epgProximo = "";
                            playerActivity.epgProximo2 = "";
                            playerActivity.epgProximo3 = "";
                            playerActivity.synopsis = "";
                            // Resetting the last EPG stream id and fetch time, along with the text
                            // fields, leaves no EPG state from the old channel when loadEpg(true)
                            // runs.
                            playerActivity.lastEpgStreamId = null;
                            playerActivity.lastEpgFetchTime = 0L;
                            playerActivity.refreshEpgViews();
                            playerActivity.loadEpg(true);
                            // Returning here means the warning below is logged only when no
                            // different stream was found.
                            playerActivity.playChannel(nextStream);
                            return;
                        }
                    }
                    Log.w(logTag, "STALL: não encontrei alternativa no grupo. Mantendo canal atual.");
                }
                return;
            case 1:
            default:
                // Restart path: prepare and then play, each on a fresh read of the player field
                // and skipped if it is null.
                PlayerActivity activity = this.activity;
                ExoPlayer restartHandle = activity.player;
                if (restartHandle != null) {
                    restartHandle.prepare();
                }
                ExoPlayer resumeHandle = activity.player;
                if (resumeHandle != null) {
                    resumeHandle.play();
                    return;
                }
                return;
        }
    }
}
