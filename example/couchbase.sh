#!/bin/sh
# Starts the Couchbase stand-in cluster (see README, couchbase/): example/couchbase.sh [PORT] (default 8091)
here=$(cd "$(dirname "$0")" && pwd)
jdk=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
exec "$jdk/bin/java" -cp "$here/target/lib/*" com.renritor.stubs.couchbase.CouchbaseStandIn "${1:-8091}" "$here/couchbase/cluster.json"
