#!/usr/bin/env bash
# Builds RuSDK and runs every test: starts PostgreSQL (a fresh cluster in a temporary folder) and
# parse-server on localhost for the leaderboard tests, runs `mvn -B test` with the server's URL,
# and stops both whatever the outcome.
set -euo pipefail
cd "$(dirname "$0")"
PG_PORT=54329
PARSE_URL=http://127.0.0.1:1337/parse
PG_BIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
work=$(mktemp -d)
as_postgres=()
if [ "$(id -u)" = 0 ]; then
  chown postgres "$work"
  as_postgres=(runuser -u postgres --)
fi
parse_pid=""
cleanup() {
  [ -n "$parse_pid" ] && kill "$parse_pid" 2>/dev/null || true
  "${as_postgres[@]}" "$PG_BIN/pg_ctl" -D "$work/db" -m fast stop >/dev/null 2>&1 || true
  rm -rf "$work"
}
trap cleanup EXIT

"${as_postgres[@]}" "$PG_BIN/initdb" -D "$work/db" -U postgres -A trust >/dev/null
"${as_postgres[@]}" "$PG_BIN/pg_ctl" -D "$work/db" -l "$work/postgres.log" -w \
  -o "-p $PG_PORT -k $work -c listen_addresses=127.0.0.1" start >/dev/null
"${as_postgres[@]}" "$PG_BIN/createdb" -h 127.0.0.1 -p "$PG_PORT" -U postgres rusdk

(cd parse-server && npm ci --no-audit --no-fund --loglevel=error)
(cd parse-server && exec node_modules/.bin/parse-server config.json) >"$work/parse-server.log" 2>&1 &
parse_pid=$!
for _ in $(seq 1 120); do
  curl -sf "$PARSE_URL/health" >/dev/null && break
  sleep 0.5
done
curl -sf "$PARSE_URL/health" >/dev/null || { cat "$work/parse-server.log"; exit 1; }

mvn -B test -Dparse.server="$PARSE_URL"
