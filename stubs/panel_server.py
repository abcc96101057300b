# Stand-in for an Xtream-Codes-style IPTV panel, the app-info service and TMDB's searches and images,
# for local runs and tests; not the real services.
#
# Usage: python3 stubs/panel_server.py [--port N] [--data PATH]
# Prints "listening on <port>" once bound, then "GET <path>" per request.
# The data file is re-read on every request.
import argparse
import json
import os
import re
import struct
import sys
import time
import unicodedata
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape, quoteattr

DEFAULT_DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "panel_data.json")
STALL_SECONDS = 120

_adts_cache = {}


def adts_bytes(seconds=4):
    """ADTS AAC-LC frames, 44100 Hz, stereo, zero payload (parseable, not decodable)."""
    if seconds not in _adts_cache:
        payload = bytes(32)
        frame_length = 7 + len(payload)
        profile, sf_index, channels = 2, 4, 2  # AAC-LC, 44100 Hz, stereo
        header = bytes([
            0xFF,
            0xF1,  # MPEG-4, layer 0, protection_absent=1
            ((profile - 1) << 6) | (sf_index << 2) | (channels >> 2),
            ((channels & 3) << 6) | ((frame_length >> 11) & 3),
            (frame_length >> 3) & 0xFF,
            ((frame_length & 7) << 5) | 0x1F,  # + buffer fullness 0x7FF (high bits)
            0xFC,  # buffer fullness low bits, one raw data block
        ])
        frames = round(seconds * 44100 / 1024)
        _adts_cache[seconds] = (header + payload) * frames
    return _adts_cache[seconds]


def mp3_bytes(seconds=120):
    """Silent MPEG-1 Layer III frames, 32 kbit/s, 32 kHz, mono: a constant bitrate, so the length gives the duration."""
    frame = b"\xff\xfb\x18\xc0" + bytes(140)  # 144 bytes = 1152 samples
    return frame * round(seconds * 32000 / 1152)


def png_bytes(name, width=8, height=12):
    """A tiny solid-colour PNG whose colour is derived from the name."""
    rgb = struct.pack(">I", zlib.crc32(name.encode()) & 0xFFFFFF)[1:]
    raw = b"".join(b"\x00" + rgb * width for _ in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw))
            + chunk(b"IEND", b""))


def fold(text):
    """Lower case without accents, as a title search compares."""
    return "".join(c for c in unicodedata.normalize("NFD", text or "") if not unicodedata.combining(c)).casefold()


def tmdb_search(entries, kind, q):
    """TMDB's search over the data file's "tmdb" list: titles holding the query, of that kind and year."""
    query = fold(q.get("query", "")).strip()
    year = q.get("year") or q.get("first_air_date_year")
    found = []
    for e in entries:
        date = e.get("release_date") or e.get("first_air_date") or ""
        if (kind in ("multi", e.get("media_type")) and query and query in fold(e.get("title") or e.get("name"))
                and (not year or date[:4] == year)):
            found.append(e)
    return found


def xmltv_time(t):
    return time.strftime("%Y%m%d%H%M%S +0000", time.gmtime(t))


def xmltv_document(data):
    out = ['<?xml version="1.0" encoding="UTF-8"?>', '<tv generator-info-name="stand-in">']
    for cid, display in data.get("xmltv_channels", {}).items():
        out.append("<channel id=%s><display-name>%s</display-name></channel>" % (quoteattr(cid), escape(display)))
    first_start = (int(time.time()) // 60) * 60 - 30 * 60
    for cid, programmes in data.get("epg", {}).items():
        start = first_start
        for p in programmes:
            stop = start + int(p.get("minutes", 60)) * 60
            out.append('<programme start="%s" stop="%s" channel=%s><title lang="pt">%s</title>'
                       '<desc lang="pt">%s</desc></programme>'
                       % (xmltv_time(start), xmltv_time(stop), quoteattr(cid),
                          escape(p.get("title", "")), escape(p.get("desc", ""))))
            start = stop
    out.append("</tv>")
    return "\n".join(out) + "\n"


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "StandInPanel/1.0"

    def log_message(self, fmt, *args):  # silence default stderr logging
        pass

    def load(self):
        host = "127.0.0.1:%d" % self.server.server_port
        with open(self.server.data_path, encoding="utf-8") as f:
            text = f.read()
        return json.loads(text.replace("{host}", host))

    def send(self, status, body=b"", ctype="text/plain; charset=utf-8"):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_json(self, obj, status=200):
        self.send(status, json.dumps(obj, ensure_ascii=False), "application/json; charset=utf-8")

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        sys.stdout.write("GET %s\n" % self.path)  # one write per line, so concurrent requests never share one
        sys.stdout.flush()
        try:
            self.route()
        except (BrokenPipeError, ConnectionResetError):
            pass

    def route(self):
        url = urlsplit(self.path)
        path = url.path
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        try:
            data = self.load()
        except (OSError, ValueError) as e:  # missing file, or caught mid-edit
            return self.send(500, "data file unreadable: %s\n" % e)
        acc = data.get("account", {})

        def creds_ok(user, pwd):
            return user == acc.get("username") and pwd == acc.get("password")

        if path == "/player_api.php":
            if not creds_ok(q.get("username"), q.get("password")):
                return self.send_json({"user_info": {"auth": 0}}, 401)
            return self.send_json(self.player_api(data, q))
        if path == "/xmltv.php":
            if not creds_ok(q.get("username"), q.get("password")):
                return self.send(401)
            return self.send(200, xmltv_document(data), "application/xml; charset=utf-8")
        if path == "/app_info":
            return self.send_json({"urls": [{"name": p.get("name"), "url": p.get("url")}
                                            for p in data.get("playlists", [])]})
        m = re.fullmatch(r"/(?:tmdb/)?img/([^/]+)\.png", path)
        if m:
            return self.send(200, png_bytes(m.group(1)), "image/png")
        m = re.fullmatch(r"/tmdb/3/search/(movie|tv|multi)", path)
        if m:
            return self.send_json({"results": tmdb_search(data.get("tmdb", []), m.group(1), q)})
        m = re.fullmatch(r"/seg/(\d+)/(\d+)\.aac", path)
        if m:
            stream = self.live_stream(data, m.group(1))
            if stream is None or stream.get("offline"):
                return self.send(404)
            if stream.get("stall"):
                time.sleep(STALL_SECONDS)
            return self.send(200, adts_bytes(), "audio/aac")
        m = re.fullmatch(r"/(live|movie|series)/([^/]+)/([^/]+)/(\d+)\.(\w+)", path)
        if m:
            kind, user, pwd, sid, ext = m.groups()
            if not creds_ok(user, pwd):
                return self.send(401)
            if kind == "live":
                return self.live(data, sid, ext)
            if kind == "movie":
                known = any(str(v.get("stream_id")) == sid for v in data.get("vod_streams", []))
            else:
                known = any(str(ep.get("id")) == sid
                            for info in data.get("series_info", {}).values()
                            for eps in info.get("episodes", {}).values() for ep in eps)
            if not known:
                return self.send(404)
            return self.send(200, mp3_bytes(), "audio/mpeg")
        return self.send(404)

    @staticmethod
    def live_stream(data, sid):
        return next((s for s in data.get("live_streams", []) if str(s.get("stream_id")) == sid), None)

    def live(self, data, sid, ext):
        stream = self.live_stream(data, sid)
        if stream is None or stream.get("offline") or ext not in ("m3u8", "ts"):
            return self.send(404)
        if ext == "ts":
            return self.send(200, adts_bytes(), "video/mp2t")
        if stream.get("no_hls"):
            return self.send(404)
        lines = ["#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:4",
                 "#EXT-X-MEDIA-SEQUENCE:0", "#EXT-X-PLAYLIST-TYPE:VOD"]
        for n in range(3):
            lines += ["#EXTINF:4.0,", "/seg/%s/%d.aac" % (sid, n)]
        lines.append("#EXT-X-ENDLIST")
        return self.send(200, "\n".join(lines) + "\n", "application/vnd.apple.mpegurl")

    def player_api(self, data, q):
        action = q.get("action")
        if not action:
            now = int(time.time())
            return {"user_info": dict(data.get("account", {})),
                    "server_info": {"url": "127.0.0.1", "port": str(self.server.server_port),
                                    "server_protocol": "http", "timezone": "America/Sao_Paulo",
                                    "timestamp_now": now,
                                    # panel-local time; Sao Paulo is UTC-3 all year
                                    "time_now": time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime(now - 3 * 3600))}}
        lists = {"get_live_categories": "live_categories", "get_live_streams": "live_streams",
                 "get_vod_categories": "vod_categories", "get_vod_streams": "vod_streams",
                 "get_series_categories": "series_categories", "get_series": "series"}
        if action in lists:
            items = data.get(lists[action], [])
            if q.get("category_id"):
                items = [i for i in items if str(i.get("category_id")) == q["category_id"]]
            return items
        if action == "get_series_info":
            return data.get("series_info", {}).get(q.get("series_id", ""), [])
        return []


def main():
    ap = argparse.ArgumentParser(description="Stand-in IPTV panel for local runs and tests.")
    ap.add_argument("--port", type=int, default=8099)
    ap.add_argument("--data", default=DEFAULT_DATA)
    args = ap.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    server.data_path = args.data
    print("listening on %d" % server.server_port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    sys.exit(main())
