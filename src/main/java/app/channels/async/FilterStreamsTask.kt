/*
 * Turns free-text stream labels into a deduplicated list of LiveStream channels. Each label is
 * split into terms, stripped of YOUTUBE and PPV words, kept only if the activity finds matches for
 * it, and widened with alias terms. Each unique term then selects and sorts channels, results
 * merge by stream id, and names containing excluded terms are dropped.
 */
package app.channels.async

import com.example.unitv.activities.MainActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.utils.AppCache
import com.example.unitv.utils.ChannelFilterStage
import com.example.unitv.utils.ChannelLoader
import java.util.Locale

class FilterStreamsTask(
    private val activity: MainActivity,
    private val streams: List<String>
) {
    suspend fun run(): List<LiveStream> {
        // Uses the cache when it is non-empty, otherwise loads channels; a null load gives an
        // empty list, so every term then matches nothing.
        val channels = if (AppCache.liveStreams.isNotEmpty()) AppCache.liveStreams else ChannelLoader.loadChannels(activity) ?: emptyList()
        val expanded = mutableListOf<String>()
        // For example, "SPORTV • ESPN / PPV" splits into SPORTV, ESPN and PPV, and PPV is then
        // emptied by cleaning and skipped.
        val separators = Regex("\\s*(?:•|\\||/|,|;)\\s*")
        for (raw in streams) {
            if (raw.isBlank()) continue
            val items = separators.split(raw).map { it.trim() }.filter { it.isNotEmpty() }

            for (token in items) {
                val cleaned = token.replace(Regex("\\bYOUTUBE\\b", RegexOption.IGNORE_CASE), "")
                    .replace(Regex("\\bPPV\\b", RegexOption.IGNORE_CASE), "").trim()
                if (cleaned.isBlank()) continue
                if (activity.matchesOf(cleaned).isEmpty()) continue
                expanded.add(cleaned)
                // Extra search terms for known provider aliases
                val norm = MainActivity.normalize(cleaned)
                // The alias branches are exclusive: DISNEY with PREMIUM adds the Disney aliases
                // and PREMIERE, a bare PREMIUM adds PREMIERE, and other PREMIUM terms add a copy
                // with PREMIERE substituted; alias terms skip the matchesOf check.
                if (norm.contains("DISNEY", false) && norm.contains("PREMIUM", false)) {
                    expanded.add("DISNEY+"); expanded.add("DISNEY PLUS"); expanded.add("PREMIERE")
                } else if (norm == "PREMIUM") {
                    expanded.add("PREMIERE")
                } else if (norm.contains("PREMIUM", false) && !norm.contains("PREMIERE", false)) {
                    expanded.add(norm.replace("PREMIUM", "PREMIERE"))
                }
                if (norm.contains("ONEFOOTBALL", false) || norm.contains("ONE FOOTBALL", false)) {
                    expanded.add("ONEFOOTBALL"); expanded.add("ONE FOOTBALL")
                }
            }
        }

        // Terms count as equal when their keys match ignoring spaces
        val unique = expanded.map { it.trim() }.filter { it.isNotEmpty() }
            .distinctBy { MainActivity.key(it).replace(" ", "") }

        val result = ArrayList<LiveStream>()
        val seenIds = HashSet<Int>()
        for (term in unique) {
            val matches = channels.asSequence()
                .filter(StreamNameFilter(0, activity, term))
                .sortedWith(compareBy<LiveStream>(ChannelFilterStage(activity), ChannelFilterStage(3)))
                .toList()
            for (s in matches) {
                // seenIds.add returns false for an id already taken, so a channel matched by an
                // earlier term keeps its first position.
                if (seenIds.add(s.streamId)) result.add(s)
            }
        }

        // Exclusion runs after merging and compares the lowercased name against each excluded term
        // exactly as stored.
        val filtered = result.filter { stream ->
            val lower = stream.name.lowercase(Locale.ROOT)
            activity.excludedTerms.none { bad ->
                lower.contains(bad, false)
            }
        }
        return filtered
    }
}
