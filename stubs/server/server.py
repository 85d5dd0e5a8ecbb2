#!/usr/bin/env python3
"""Replacement for the app's server (which cannot be had here), on this machine.

HTTP  (port 18080): the S3 content object (/s3/<bucket>/<key>, GET and HEAD) and the data sets
                    (/data?filename=, /datalist?file=location|check).
HTTPS (port 18443): registration, settings, terms, RSS, scan history, research and the pages.
The content object is packed from ../content (content.sql and a sound per word) into
run/bucket/<bucket>/<key> when missing. Profiles and scan histories live in memory.
"""
import datetime, email.utils, html, http.server, io, math, os, socketserver, sqlite3, ssl, sys
import threading, uuid, wave, zipfile
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
RUN = os.path.join(HERE, "run")
DATASETS = os.path.join(HERE, "datasets")
BUCKET = os.path.join(RUN, "bucket")
CONTENT_OBJECT = ("yubisashi-contents", "taiwan_jp.zip")
HTTP_PORT, HTTPS_PORT = 18080, 18443

TERMS = {"en": "Terms of use of Send\nYour gender and birth month are sent to show you information.\n",
         "ja": "Send 利用規約\n性別と生年月は情報を届けるために送信されます。\n"}
RSS = [("2026/12/01", "https://localhost:18443/shop/1", "Tea House", "Bubble tea\\r\\n10% off",
        "Open 10:00-22:00", "1"),
       ("2026/12/10", "https://localhost:18443/shop/2", "Night Market", "Street food", "Every night", "2"),
       ("2026/12/12", "https://localhost:18443/shop/3", "Flower Market", "Weekends", "", "")]

profiles = {}   # uuid -> {"gender": .., "birthmonth": ..}
history = {}    # uuid -> [(id, text, text2, url)]
lock = threading.Lock()


def pack_content():
    """Builds the content object from ../content: content.db and a short tone per sound."""
    path = os.path.join(BUCKET, *CONTENT_OBJECT)
    if os.path.exists(path):
        return
    os.makedirs(os.path.dirname(path), exist_ok=True)
    db = sqlite3.connect(":memory:")
    with open(os.path.join(HERE, "..", "content", "content.sql"), encoding="utf-8") as f:
        db.executescript(f.read())
    dbfile = os.path.join(RUN, "content.db")
    if os.path.exists(dbfile):
        os.remove(dbfile)
    db.execute("VACUUM INTO ?", (dbfile,))
    with zipfile.ZipFile(path + ".tmp", "w") as z:
        z.write(dbfile, "content.db")
        for i, (sound,) in enumerate(db.execute("SELECT sound FROM word ORDER BY id")):
            buf = io.BytesIO()
            w = wave.open(buf, "wb")
            w.setnchannels(1); w.setsampwidth(2); w.setframerate(8000)
            freq = 440 + 40 * i
            w.writeframes(b"".join(int(8000 * math.sin(2 * math.pi * freq * t / 8000)).to_bytes(2, "little", signed=True)
                                   for t in range(2400)))
            w.close()
            z.writestr(sound + ".dat", buf.getvalue())
    os.replace(path + ".tmp", path)


def datasets():
    with open(os.path.join(DATASETS, "datasets.csv"), encoding="utf-8") as f:
        return [line.strip().split(",") for line in f if line.strip()]


def page(title, body):
    return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head><body><h1>%s</h1>%s</body></html>"
            % (html.escape(title), html.escape(title), body))


class Handler(http.server.BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def reply(self, body, ctype="text/plain; charset=utf-8", status=200, headers=(), head=False):
        data = body.encode("utf-8") if isinstance(body, str) else body
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        if not head:
            self.wfile.write(data)

    def do_HEAD(self):
        self.route(head=True)

    def do_GET(self):
        self.route()

    def do_POST(self):
        n = int(self.headers.get("Content-Length") or 0)
        if n:
            self.rfile.read(n)
        self.route()

    def route(self, head=False):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        name = "on_" + url.path.strip("/").split("/")[0]
        if hasattr(self, name) and name != "on_":
            getattr(self, name)(url.path, q, head)
        else:
            self.reply("NG,not found", status=404, head=head)


class HttpHandler(Handler):
    def on_s3(self, path, q, head):
        parts = path.strip("/").split("/")[1:]
        file = os.path.join(BUCKET, *parts)
        if len(parts) != 2 or ".." in parts or not os.path.isfile(file):
            return self.reply("NoSuchKey", status=404, head=head)
        with open(file, "rb") as f:
            data = f.read()
        modified = email.utils.formatdate(os.path.getmtime(file), usegmt=True)
        self.reply(data, "application/zip", headers=[("Last-Modified", modified)], head=head)

    def on_data(self, path, q, head):
        name = q.get("filename", "")
        file = os.path.join(DATASETS, name)
        if not name or "/" in name or name.startswith(".") or name == "datasets.csv" or not os.path.isfile(file):
            return self.reply("NG,no such file", head=head)
        with open(file, "rb") as f:
            self.reply(f.read(), "application/octet-stream", head=head)

    def on_datalist(self, path, q, head):
        rows = datasets()
        if q.get("file") == "location":
            return self.reply("".join(",".join(r) + "\n" for r in rows), "text/csv", head=head)
        if q.get("file") == "check":
            return self.reply("".join("%s,%s\n" % (r[0], r[6]) for r in rows), "text/csv", head=head)
        self.reply("NG,unknown list", head=head)


class HttpsHandler(Handler):
    def on_regist(self, path, q, head):
        new = str(uuid.uuid4())
        with lock:
            profiles[new] = {"gender": q.get("gender", ""), "birthmonth": q.get("birthmonth", "")}
        self.reply("OK,%s" % new, head=head)

    def on_update_setting(self, path, q, head):
        with lock:
            if q.get("uuid") not in profiles:
                return self.reply("NG,unknown uuid", head=head)
            profiles[q["uuid"]] = {"gender": q.get("gender", ""), "birthmonth": q.get("birthYM", "")}
        self.reply("OK", head=head)

    def on_profile(self, path, q, head):
        with lock:
            p = profiles.get(q.get("uuid"))
        self.reply("NG" if p is None else "OK,%s,%s" % (p["gender"], p["birthmonth"]), head=head)

    def on_kiyaku(self, path, q, head):
        if q.get("kiyakuid") != "1":
            return self.reply("NG,no such terms", head=head)
        self.reply(TERMS.get(q.get("lang"), TERMS["en"]), head=head)

    def on_rss(self, path, q, head):
        with lock:
            known = q.get("uuid") in profiles
        if not known:
            return self.reply("NG,unknown uuid", head=head)
        self.reply("".join("%d,%s,%s\n" % (i, q.get("uuid"), ",".join(r)) for i, r in enumerate(RSS)), head=head)

    def on_rireki(self, path, q, head):
        with lock:
            rows = list(history.get(q.get("uuid"), []))
        if not rows:
            return self.reply("NG,no history", head=head)
        self.reply("".join(",".join(r) + "\n" for r in rows), head=head)

    def on_research(self, path, q, head):
        self.reply("OK", head=head)

    def on_scan(self, path, q, head):
        ds, target = q.get("ds", ""), q.get("target", "")
        label = target
        try:
            with open(os.path.join(DATASETS, os.path.basename(ds) + ".xml"), encoding="utf-8") as f:
                for line in f:
                    if 'name="%s"' % target in line:
                        label = line.split('label="')[1].split('"')[0]
        except OSError:
            return self.reply(page("Scan", "<p>Unknown data set.</p>"), "text/html; charset=utf-8", 404, head=head)
        url = "https://localhost:%d/result?ds=%s&target=%s" % (HTTPS_PORT, ds, target)
        if not head:
            with lock:
                rows = history.setdefault(q.get("uuid", ""), [])
                rows.append((str(len(rows) + 1), label, datetime.date.today().strftime("%Y/%m/%d"), url))
        self.reply(page(label, "<p>%s</p>" % html.escape(ds)), "text/html; charset=utf-8", head=head)

    def on_result(self, path, q, head):
        self.reply(page(q.get("target", ""), "<p>%s</p>" % html.escape(q.get("ds", ""))), "text/html; charset=utf-8", head=head)

    def on_top(self, path, q, head):
        self.reply(page("Send", "<p>Scan a mat to get its information.</p>"), "text/html; charset=utf-8", head=head)

    def on_howto(self, path, q, head):
        self.reply(page("How to use", "<p>Point the camera at the mat.</p>"), "text/html; charset=utf-8", head=head)

    def on_shortcut(self, path, q, head):
        self.reply(page("Shortcut " + path.rsplit("/", 1)[-1], ""), "text/html; charset=utf-8", head=head)

    on_shop = on_shortcut


class Server(socketserver.ThreadingMixIn, http.server.HTTPServer):
    daemon_threads = True
    allow_reuse_address = True


def main():
    pack_content()
    http_server = Server(("127.0.0.1", HTTP_PORT), HttpHandler)
    https_server = Server(("127.0.0.1", HTTPS_PORT), HttpsHandler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(RUN, "cert.pem"), os.path.join(RUN, "key.pem"))
    https_server.socket = ctx.wrap_socket(https_server.socket, server_side=True)
    threading.Thread(target=http_server.serve_forever, daemon=True).start()
    print("stub server on http://localhost:%d and https://localhost:%d" % (HTTP_PORT, HTTPS_PORT), flush=True)
    https_server.serve_forever()


if __name__ == "__main__":
    main()
