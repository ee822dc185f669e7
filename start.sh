#!/bin/sh
# The program's start: builds, then runs the Dart stand-in (examples/dart/DartStandIn.java), which
# boots MainActivity under Robolectric and reads one JSON object per line on stdin (see README).
cd "$(dirname "$0")" || exit 1
mvn -q -DskipTests test-compile >&2 || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/start.classpath)" dart.DartStandIn
