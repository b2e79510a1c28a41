#!/bin/sh
# Starts the example (build first with ./build-and-test.sh): example/run.sh VERB PROVIDER k=v... [-- QUERY]
here=$(cd "$(dirname "$0")" && pwd)
jdk=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
exec "$jdk/bin/java" --enable-native-access=ALL-UNNAMED -cp "$here/target/example-1.0.0-SNAPSHOT.jar:$here/target/lib/*" com.renritor.example.Main "$@"
