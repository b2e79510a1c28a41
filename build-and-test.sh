#!/bin/sh
# Builds every module and runs every test on a clean Debian machine: installs and starts what the
# tests need, loads the sample databases, then runs Maven with the Temurin 25 JDK on an Xvfb display.
set -e
cd "$(dirname "$0")"
export DEBIAN_FRONTEND=noninteractive
sudo_=$([ "$(id -u)" = 0 ] || echo sudo)
# Xvfb and GTK 3: a display for the SWT pages' tests. unixODBC with the PostgreSQL driver: the ODBC page's lists.
if ! dpkg -s postgresql xvfb xauth libgtk-3-0 unixodbc odbc-postgresql >/dev/null 2>&1; then
    $sudo_ apt-get update -q
    $sudo_ apt-get install -y -q postgresql xvfb xauth libgtk-3-0 unixodbc odbc-postgresql
fi
# The ODBC data source "backend": the sample PostgreSQL database.
grep -q '^\[backend\]' /etc/odbc.ini 2>/dev/null || printf '[backend]\nDescription=The sample PostgreSQL database\nDriver=PostgreSQL Unicode\nServername=localhost\nPort=5432\nDatabase=backend\n' | $sudo_ tee -a /etc/odbc.ini >/dev/null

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

export JAVA_HOME="$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)"
xvfb-run -a mvn -B -ntp verify
