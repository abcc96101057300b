/*
 * Checks XmltvParser.parse on a small XMLTV document whose times are offsets from now: channel a
 * has an ended, a current and a later programme, and channel b has one current programme. Parsing
 * by id a keeps Now then Later in start order and drops Ended. With a null id, the name SporTV HD
 * selects channel b. Titles and descriptions come back Base64-encoded, so text decodes them.
 */
package com.example.unitv

import android.util.Base64
import com.example.unitv.utils.XmltvParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class XmltvParserTest {
    /**
     * Formats now plus the given minutes as yyyyMMddHHmmss with a numeric zone, so -30 gives half
     * an hour ago.
     */
    private fun at(minutes: Int) = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).format(Date(System.currentTimeMillis() + minutes * 60_000L))
    private fun programme(channel: String, from: Int, to: Int, title: String) =
        "<programme start=\"${at(from)}\" stop=\"${at(to)}\" channel=\"$channel\"><title>$title</title><desc>About $title</desc></programme>"

    private val xml = "<tv><channel id=\"a\"><display-name>ESPN</display-name></channel>" +
        "<channel id=\"b\"><display-name>SporTV</display-name></channel>" +
        programme("a", 60, 120, "Later") + programme("a", -120, -60, "Ended") + programme("a", -30, 60, "Now") +
        programme("b", -30, 30, "Sport") + "</tv>"

    private fun text(encoded: String?) = String(Base64.decode(encoded, Base64.DEFAULT))

    @Test
    fun picksTheChannelByIdElseByDisplayNameDropsEndedAndSortsByStart() {
        val byId = XmltvParser.parse(xml, "SporTV HD", "a")
        assertEquals(listOf("Now", "Later"), byId.map { text(it.title) })
        assertEquals("About Now", text(byId[0].description))
        assertEquals(listOf("Sport"), XmltvParser.parse(xml, "SporTV HD", null).map { text(it.title) })
    }
}
