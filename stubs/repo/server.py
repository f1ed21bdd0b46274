#!/usr/bin/env python3
"""Stand-in for the app's repository server (R.string.app_repo_url), on loopback.

Serves what the app asks of its repository:
  GET /data.txt                   the remote config ConfigLoadThread reads
  GET /station_<lang>.sqlite      the timetable database (the app reads only its Content-Length)
  GET /station_<lang>.sqlite.zip  the same database zipped, one entry, as DatabaseDownloader fetches it
The database is built at start from station.sql beside this file.

Usage: python3 stubs/repo/server.py [port]   (default 18080, the port app_repo_url names)
"""
import http.server
import json
import os
import signal
import sqlite3
import sys
import tempfile
import zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
LANGUAGES = ['en']
REVISION = 1  # the app's versionCode
# Ad page slots: the route map plus one per R.array.app_functions entry (Splash passes that count to
# AdConfig.configure); each slot lists AdType names with rates summing to 10 (ConfigLoadThread).
AD_SLOTS = 5


def build(root):
    db = os.path.join(root, 'station.sqlite')
    conn = sqlite3.connect(db)
    with open(os.path.join(HERE, 'station.sql'), encoding='utf-8') as sql:
        conn.executescript(sql.read())
    version = conn.execute('SELECT DATABASE_VERSION FROM DATABASE_VERSION').fetchone()[0]
    conn.close()
    size = os.path.getsize(db)
    for lang in LANGUAGES:
        name = 'station_%s.sqlite' % lang
        os.link(db, os.path.join(root, name))
        with zipfile.ZipFile(os.path.join(root, name + '.zip'), 'w', zipfile.ZIP_DEFLATED) as z:
            z.write(db, 'station.sqlite')
    config = {
        'Language': ','.join(LANGUAGES),
        'Region': {lang: version for lang in LANGUAGES},
        'Database': {lang: size for lang in LANGUAGES},
        'AdPool': {str(slot): 'BANNER' for slot in range(AD_SLOTS)},
        'Rate': {str(slot): '10' for slot in range(AD_SLOTS)},
        'Replacement': '',
        'Realtime': True,
        'Revision': REVISION,
    }
    with open(os.path.join(root, 'data.txt'), 'w') as f:
        json.dump(config, f, indent=1)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
    # A stop (SIGTERM) ends the server so its temporary directory is removed.
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    with tempfile.TemporaryDirectory(prefix='smrt-repo-') as root:
        build(root)
        handler = lambda *a, **kw: http.server.SimpleHTTPRequestHandler(*a, directory=root, **kw)
        server = http.server.ThreadingHTTPServer(('127.0.0.1', port), handler)
        print('serving %s on http://127.0.0.1:%d/' % (root, port), flush=True)
        server.serve_forever()


if __name__ == '__main__':
    main()
