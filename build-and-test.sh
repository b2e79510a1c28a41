#!/bin/sh
# Builds every module and runs every test on a clean Debian machine: installs and starts what the
# tests need, loads the sample databases, then runs Maven with the Temurin 25 JDK on an Xvfb display.
set -e
cd "$(dirname "$0")"
export DEBIAN_FRONTEND=noninteractive
sudo_=$([ "$(id -u)" = 0 ] || echo sudo)
# Xvfb and GTK 3: a display for the SWT pages' tests.
# Kerberos KDC, MariaDB with GSSAPI (krb5/, renritor/).
# etcd (etcd/).
# unixODBC with the PostgreSQL driver: the ODBC page's lists (odbc-ui/).
pkgs="postgresql xvfb xauth libgtk-3-0 krb5-kdc krb5-admin-server etcd-server etcd-client krb5-user mariadb-server mariadb-plugin-gssapi-server unixodbc odbc-postgresql"
if ! dpkg -s $pkgs >/dev/null 2>&1; then
    $sudo_ apt-get update -q
    $sudo_ apt-get install -y -q $pkgs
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

# Kerberos (krb5/, renritor/): MIT KDC for realm BACKEND.TEST on localhost; user alice
# (password alice-pw) and bob (keytab); PostgreSQL and MariaDB (port 13306) take GSSAPI sign-in.
krb=/var/lib/backend-krb5
if [ ! -f $krb/principal ]; then
    $sudo_ mkdir -p $krb
    printf '[libdefaults]\n default_realm = BACKEND.TEST\n dns_lookup_kdc = false\n rdns = false\n[realms]\n BACKEND.TEST = {\n  kdc = localhost\n }\n' | $sudo_ tee /etc/krb5.conf >/dev/null
    printf '[kdcdefaults]\n kdc_ports = 88\n kdc_tcp_ports = 88\n[realms]\n BACKEND.TEST = {\n  database_name = %s/principal\n  key_stash_file = %s/stash\n  acl_file = %s/kadm5.acl\n }\n' $krb $krb $krb | $sudo_ tee /etc/krb5kdc/kdc.conf >/dev/null
    $sudo_ kdb5_util create -s -r BACKEND.TEST -P backend-master >/dev/null
    kadmin_() { $sudo_ kadmin.local -r BACKEND.TEST -q "$1" >/dev/null; }
    kadmin_ "addprinc -pw alice-pw alice"
    kadmin_ "addprinc -randkey bob"
    kadmin_ "addprinc -randkey postgres/localhost"
    kadmin_ "addprinc -randkey mariadb/localhost"
    kadmin_ "ktadd -k $krb/bob.keytab bob"
    kadmin_ "ktadd -k $krb/postgres.keytab postgres/localhost"
    kadmin_ "ktadd -k $krb/mariadb.keytab mariadb/localhost"
    $sudo_ chown postgres $krb/postgres.keytab
    $sudo_ chown mysql $krb/mariadb.keytab
    $sudo_ chmod 644 $krb/bob.keytab
fi
$sudo_ sh -c 'pgrep -x krb5kdc >/dev/null || krb5kdc'
hba=$(psql_ -tAc "SHOW hba_file")
if ! $sudo_ grep -q BACKEND.TEST "$hba"; then
    $sudo_ sed -i -e '1i host all alice,bob 127.0.0.1/32 gss include_realm=0 krb_realm=BACKEND.TEST' \
        -e '1i host all alice,bob ::1/128 gss include_realm=0 krb_realm=BACKEND.TEST' "$hba"
    psql_ -c "ALTER SYSTEM SET krb_server_keyfile = '$krb/postgres.keytab'" -c "SELECT pg_reload_conf()" >/dev/null
fi
for u in alice bob; do
    psql_ -tc "SELECT 1 FROM pg_roles WHERE rolname = '$u'" | grep -q 1 || psql_ -c "CREATE ROLE $u LOGIN"
done
printf '[mariadbd]\nport = 13306\nplugin_load_add = auth_gssapi\ngssapi_keytab_path = %s/mariadb.keytab\ngssapi_principal_name = mariadb/localhost@BACKEND.TEST\n' $krb \
    | $sudo_ tee /etc/mysql/mariadb.conf.d/90-backend.cnf >/dev/null
$sudo_ mariadb -NBe "SELECT @@port" 2>/dev/null | grep -q 13306 || $sudo_ service mariadb restart
for u in alice bob; do
    $sudo_ mariadb -e "CREATE USER IF NOT EXISTS $u IDENTIFIED VIA gssapi AS '$u@BACKEND.TEST'"
done

# etcd (etcd/): on loopback, client port 23790 and peer port 23800, with the sample keys.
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
