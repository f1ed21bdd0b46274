#!/usr/bin/env python3
"""Stand-in for the real-time arrival service (R.string.realtime_url), on loopback.

Answers what TimeSearchTask asks:
  POST /mBus/subway/getArvlByInfo.bms   form body subwayId=<line colour>&statnId=<station id>
with the JSON TimeSearchTask reads, in EUC-KR:
  {"error": {"errorCode": "0000", "message": ...},
   "resultList": [{"direction": "upper"|"lower", "trainNo", "time", "endStation",
                   "platform", "location", "active"}, ...]}
one entry per train, the next two trains each way at the station, taken from the timetable
(stubs/repo/station.sql, the database the app downloads) at the service's clock:
  platform    seconds until the train is at the station
  time        when that is, epoch milliseconds
  location    stops the train still makes before this station
  endStation  the name of the train's last station
  active      an express train (its number ends in R)
No train left today gives "0000" and an empty list. An unknown line or station gives error code
"0001"; a request without both fields gives "0002".

Usage: python3 stubs/realtime/server.py [port] [--clock YYYY-MM-DDTHH:MM]
  port     default 18081, the port realtime_url names
  --clock  answer as if it were always this moment (the app's tests fix their clock the same way)
"""
import argparse
import csv
import datetime
import http.server
import json
import os
import sqlite3
import urllib.parse

HERE = os.path.dirname(os.path.abspath(__file__))
RAW = os.path.join(HERE, '..', '..', 'src', 'main', 'res', 'raw')
PATH = '/mBus/subway/getArvlByInfo.bms'


def read_csv(name):
    with open(os.path.join(RAW, name), encoding='utf-8', newline='') as f:
        return list(csv.DictReader(f))


def load():
    db = sqlite3.connect(':memory:', check_same_thread=False)
    with open(os.path.join(HERE, '..', 'repo', 'station.sql'), encoding='utf-8') as sql:
        db.executescript(sql.read())
    # The app sends a line's colour as its subway id; its timetables are named by destination.
    tables = {}
    for line in read_csv('linedata.csv'):
        tables.setdefault(line['color'], line['destination'])
    names = {row['id']: row['name'] for row in read_csv('stationlocaldata.csv')}
    return db, tables, names


def day_type(moment):
    # The service day runs 02:00 to 02:00, as in the app's TimeUtils.
    weekday = (moment - datetime.timedelta(hours=2)).weekday()
    return '_SATURDAY' if weekday == 5 else '_HOLIDAY' if weekday == 6 else '_COMMON'


def seconds(hhmmss):
    h, m, s = (int(x) for x in hhmmss.split(':'))
    return h * 3600 + m * 60 + s


def columns(db, table):
    return [row[1] for row in db.execute('PRAGMA table_info("%s")' % table)][3:]


def arrivals(db, table, station, moment, names):
    """The next two trains at station in one direction's table."""
    table_now = seconds((moment - datetime.timedelta(hours=2)).strftime('%H:%M:%S'))
    stations = columns(db, table)
    if station not in stations:
        return None
    quoted = ', '.join('"%s"' % s for s in stations)
    rows = db.execute(
        'SELECT END_STATION, TRAIN_NUMBER, %s FROM "%s" WHERE "%s" IS NOT NULL AND "%s" >= ? '
        'AND END_STATION != ? ORDER BY "%s" LIMIT 2' % (quoted, table, station, station, station),
        ('%02d:%02d:%02d' % (table_now // 3600, table_now // 60 % 60, table_now % 60), station))
    trains = []
    for row in rows:
        end, number, times = row[0], str(row[1]), dict(zip(stations, row[2:]))
        at = seconds(times[station])
        wait = at - table_now
        passing = [t for t in times.values() if t is not None and table_now < seconds(t) < at]
        trains.append({
            'trainNo': number,
            'time': int((moment + datetime.timedelta(seconds=wait)).timestamp() * 1000),
            'endStation': names.get(end, end),
            'platform': wait,
            'location': len(passing),
            'active': number.endswith('R'),
        })
    return trains


def answer(form, db, tables, names, moment):
    subway, station = form.get('subwayId', [None])[0], form.get('statnId', [None])[0]
    if not subway or not station:
        return '0002', 'subwayId and statnId are required', []
    line = tables.get(subway)
    if line is None:
        return '0001', 'unknown line ' + subway, []
    result = []
    for direction, suffix in (('upper', '_UP'), ('lower', '_DOWN')):
        trains = arrivals(db, line + day_type(moment) + suffix, station, moment, names)
        if trains is None:
            return '0001', 'unknown station ' + station, []
        result += [dict(train, direction=direction) for train in trains]
    return '0000', 'ok', result


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument('port', nargs='?', type=int, default=18081)
    parser.add_argument('--clock')
    args = parser.parse_args()
    clock = datetime.datetime.strptime(args.clock, '%Y-%m-%dT%H:%M') if args.clock else None
    db, tables, names = load()

    class Handler(http.server.BaseHTTPRequestHandler):
        def do_POST(self):
            if urllib.parse.urlparse(self.path).path != PATH:
                self.send_error(404)
                return
            body = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('ascii', 'replace')
            moment = clock or datetime.datetime.now()
            code, message, result = answer(urllib.parse.parse_qs(body), db, tables, names, moment)
            data = json.dumps({'error': {'errorCode': code, 'message': message},
                               'resultList': result}).encode('euc-kr')
            self.send_response(200)
            self.send_header('Content-Type', 'application/json; charset=EUC-KR')
            self.send_header('Content-Length', str(len(data)))
            self.end_headers()
            self.wfile.write(data)

    server = http.server.HTTPServer(('127.0.0.1', args.port), Handler)
    print('real-time service on http://127.0.0.1:%d%s' % (args.port, PATH), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
