#!/bin/sh
# Builds every module and runs every test on a clean Debian machine: installs and starts what the
# tests need, loads the sample databases, then runs Maven with the Temurin 25 JDK on an Xvfb display.
set -e
cd "$(dirname "$0")"
export DEBIAN_FRONTEND=noninteractive
sudo_=$([ "$(id -u)" = 0 ] || echo sudo)
# Xvfb and GTK 3: a display for the SWT pages' tests.
if ! dpkg -s postgresql xvfb xauth libgtk-3-0 etcd-server etcd-client >/dev/null 2>&1; then
    $sudo_ apt-get update -q
    $sudo_ apt-get install -y -q postgresql xvfb xauth libgtk-3-0 etcd-server etcd-client
fi

# PostgreSQL: user and database "backend", password "backend", on localhost:5432.
$sudo_ service postgresql start
for i in 1 2 3 4 5 6 7 8 9 10; do pg_isready -q -h localhost && break; sleep 1; done
psql_() {
    if [ -z "$sudo_" ]; then runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 "$@"
    else sudo -u postgres psql -q -v ON_ERROR_STOP=1 "$@"; fi
}
psql_ -tc "SELECT 1 FROM pg_roles WHERE rolname = 'backend'" | grep -q 1 \
    || psql_ -c "CREATE ROLE backend LOGIN PASSWORD 'backend'"
psql_ -tc "SELECT 1 FROM pg_database WHERE datname = 'backend'" | grep -q 1 \
    || psql_ -c "CREATE DATABASE backend OWNER backend"
PGPASSWORD=backend psql -q -v ON_ERROR_STOP=1 -h localhost -U backend -d backend -f example/sql/generic.sql
# EDB stand-in: database "edb" (owner backend) with the package catalog, loaded as superuser.
psql_ -tc "SELECT 1 FROM pg_database WHERE datname = 'edb'" | grep -q 1 \
    || psql_ -c "CREATE DATABASE edb OWNER backend"
psql_ -d edb < example/sql/edb.sql

# etcd (008_ui): on loopback, client port 23790 and peer port 23800, with the sample keys.
etcdctl_() { ETCDCTL_API=3 etcdctl --endpoints=http://127.0.0.1:23790 "$@"; }
if ! etcdctl_ endpoint health >/dev/null 2>&1; then
    (cd /tmp && setsid etcd --name backend --data-dir /tmp/etcd-backend --listen-client-urls http://127.0.0.1:23790 \
        --advertise-client-urls http://127.0.0.1:23790 --listen-peer-urls http://127.0.0.1:23800 \
        --initial-advertise-peer-urls http://127.0.0.1:23800 --initial-cluster backend=http://127.0.0.1:23800 \
        >/tmp/etcd-backend.log 2>&1 &)
    for i in 1 2 3 4 5 6 7 8 9 10; do etcdctl_ endpoint health >/dev/null 2>&1 && break; sleep 1; done
fi
etcdctl_ put app/config/db postgres://localhost/app >/dev/null
etcdctl_ put app/config/cache redis >/dev/null
etcdctl_ put app/name backend >/dev/null
etcdctl_ put service:web:port 8080 >/dev/null

export JAVA_HOME="$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)"
xvfb-run -a mvn -B -ntp verify
