#!/bin/bash
# The README's start command: builds (Maven reads no standard input) and starts the app under
# Robolectric (arguments go to java, e.g. -Dcupid.server=...); the console reads the Dart side's lines from this script's standard input.
set -e
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt </dev/null
exec java "$@" -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=src/test/resources/loopback-hosts -Djava.library.path=target/native \
  -cp target/test-classes:target/classes:$(cat target/test-cp.txt) org.junit.runner.JUnitCore com.talrivan.cupid.StartConsole
