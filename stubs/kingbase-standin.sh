#!/usr/bin/env bash
# Stand-in for the KingBase server: PostgreSQL from Debian's packages on loopback only.
# Master on 127.0.0.1:54321, streaming standby of it on 127.0.0.1:54322 (application_name node2).
# KingBase's catalog names sys_stat_replication / sys_is_in_recovery() are made over the pg_ ones,
# and database "nacos" (user nacos, password nacos) holds the Nacos schema of src/main/resources.
# Usage: stubs/kingbase-standin.sh [start|stop-standby|start-standby]   (start finds a running one and leaves it)
set -euo pipefail
cd "$(dirname "$0")/.."
SCHEMA="$PWD/src/main/resources/kingbase-schema.sql"
BASE=/var/lib/postgresql/kingbase-standin
MASTER=$BASE/master
STANDBY=$BASE/standby

if ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql >/dev/null
fi
BIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
as_pg() { runuser -u postgres -- "$@"; }
port() { [ "$1" = "$MASTER" ] && echo 54321 || echo 54322; }
running() { "$BIN/pg_isready" -q -h "$BASE" -p "$(port "$1")"; }
# a server that does not answer is gone: its lock file may be left by a killed one
start() { running "$1" || { rm -f "$1/postmaster.pid"; as_pg "$BIN/pg_ctl" -D "$1" -w -t 60 -l "$1/server.log" start >/dev/null; }; }
sql() { as_pg "$BIN/psql" -w -q -X -v ON_ERROR_STOP=1 -h "$BASE" -p 54321 "$@"; }

case "${1:-start}" in
    stop-standby) running "$STANDBY" && as_pg "$BIN/pg_ctl" -D "$STANDBY" -w -m fast stop >/dev/null; exit 0 ;;
    start-standby) start "$STANDBY"; exit 0 ;;
esac

install -d -o postgres -g postgres "$BASE"
if [ ! -f "$MASTER/PG_VERSION" ]; then
    as_pg "$BIN/initdb" -D "$MASTER" -U postgres --auth-local=trust --auth-host=scram-sha-256 >/dev/null
    cat >> "$MASTER/postgresql.conf" <<CONF
listen_addresses = '127.0.0.1'
port = 54321
unix_socket_directories = '$BASE'
wal_level = replica
max_wal_senders = 10
hot_standby = on
CONF
    printf '%s\n' "local all all trust" "host replication postgres 127.0.0.1/32 trust" \
        "host all all 127.0.0.1/32 scram-sha-256" > "$MASTER/pg_hba.conf"
    start "$MASTER"
    sql -d template1 <<'SQL'
CREATE VIEW sys_stat_replication AS SELECT * FROM pg_stat_replication;
GRANT SELECT ON sys_stat_replication TO PUBLIC;
CREATE FUNCTION sys_is_in_recovery() RETURNS boolean LANGUAGE sql AS 'SELECT pg_is_in_recovery()';
SQL
    sql -d postgres -c "CREATE ROLE nacos LOGIN PASSWORD 'nacos' IN ROLE pg_monitor" -c "CREATE DATABASE nacos OWNER nacos"
    sql -d nacos -c "SET ROLE nacos" -f "$SCHEMA"
fi
start "$MASTER"

if [ ! -f "$STANDBY/PG_VERSION" ]; then
    as_pg "$BIN/pg_basebackup" -w -h 127.0.0.1 -p 54321 -U postgres -D "$STANDBY" -X stream -R
    cat >> "$STANDBY/postgresql.auto.conf" <<CONF
port = 54322
primary_conninfo = 'host=127.0.0.1 port=54321 user=postgres application_name=node2'
CONF
fi
start "$STANDBY"
for _ in $(seq 60); do
    [ "$(sql -d nacos -tA -c "SELECT count(*) FROM sys_stat_replication WHERE application_name = 'node2'")" = 1 ] && exit 0
    sleep 1
done
echo "standby node2 did not start streaming" >&2
exit 1
