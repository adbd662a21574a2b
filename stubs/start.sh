#!/bin/bash
# Starts the game's Android side as the Unity host would: builds, starts the stand-in servers
# (their request log goes to target/stand-in.log), then runs the host driver, which reads
# "<method> [argument]" lines from standard input. Ports 80 and 443 need root.
set -e
cd "$(dirname "$0")/.."
mvn -q -B -DskipTests test-compile < /dev/null
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt < /dev/null
java -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" standin.StandInServer target/stand-in.jks > target/stand-in.log 2>&1 &
server=$!
trap 'kill $server' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; do
	kill -0 $server 2>/dev/null || { cat target/stand-in.log; exit 1; }
	sleep 0.2
done
java -Djdk.net.hosts.file="$PWD/stubs/hosts" -Djavax.net.ssl.trustStore="$PWD/target/stand-in.jks" \
	-Djavax.net.ssl.trustStorePassword=changeit -Drobolectric.usePreinstrumentedJars=false \
	-cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" standin.HostDriver
