package com.example.unitv.utils

import android.util.Base64
import android.util.Xml
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.models.EpgListing
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Locale

/** Reads a channel's programmes out of an XMLTV document. */
object XmltvParser {
    /**
     * title and desc are var because their child tags arrive after the programme has been created.
     */
    private class Programme(val channel: String, val start: Long, val stop: Long, var title: String?, var desc: String?)

    /**
     * The programmes of the channel [channelId], or else of the channels whose display-name matches
     * [canonicalChannelName]; only those not yet ended, in start order. Titles and descriptions are
     * handed on in base64, so the player's guide never mistakes a plain word for base64.
     */
    fun parse(xml: String, canonicalChannelName: String, channelId: String?): List<EpgListing> {
        val names = HashMap<String, String>()
        val programmes = ArrayList<Programme>()
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(xml))
        /**
         * One format per call, requiring the offset after the seconds; a time or attribute that
         * does not parse throws and ends the whole parse.
         */
        val timeFormat = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
        /**
         * The id of the latest channel element; each display-name is filed under it.
         */
        var channel: String? = null
        /**
         * The latest programme element; title and desc tags fill it.
         */
        var programme: Programme? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Only start tags matter; element text is pulled with nextText.
            if (parser.eventType != XmlPullParser.START_TAG) continue
            // putIfAbsent keeps a channel's first display-name when it has several.
            when (parser.name) {
                "channel" -> channel = parser.getAttributeValue(null, "id")
                "display-name" -> channel?.let { names.putIfAbsent(it, parser.nextText()) }
                "programme" -> programme = Programme(
                    parser.getAttributeValue(null, "channel").orEmpty(),
                    timeFormat.parse(parser.getAttributeValue(null, "start"))!!.time,
                    timeFormat.parse(parser.getAttributeValue(null, "stop"))!!.time,
                    null, null,
                ).also { programmes.add(it) }
                "title" -> programme?.title = parser.nextText()
                "desc" -> programme?.desc = parser.nextText()
            }
        }
        /**
         * channelId is used only if some programme carries it; otherwise names decide, which can
         * select several channel ids.
         */
        val wanted = if (!channelId.isNullOrBlank() && programmes.any { it.channel == channelId }) {
            setOf(channelId)
        } else {
            val name = PlayerActivity.normalizeChannelName(canonicalChannelName)
            // Both sides are normalized, so the comparison ignores whatever normalizeChannelName
            // drops.
            names.filterValues { PlayerActivity.normalizeChannelName(it) == name }.keys
        }
        /**
         * Only programmes that have already ended are dropped, so the one on air now is kept.
         */
        val now = System.currentTimeMillis()
        /**
         * start is kept in milliseconds for sorting and handed on in seconds.
         */
        return programmes.filter { it.channel in wanted && it.stop > now }
            .sortedBy { it.start }
            .map { EpgListing(encoded(it.title), encoded(it.desc), it.start / 1000) }
    }

    /**
     * Blank text becomes null rather than being encoded; NO_WRAP keeps the base64 on one line.
     */
    private fun encoded(text: String?) =
        text?.takeIf { it.isNotBlank() }?.let { Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP) }
}
