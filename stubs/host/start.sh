#!/usr/bin/env bash
# Starts the app under Robolectric against the stub backend: bash stubs/host/start.sh [URL] [--location LAT,LONG] [--click ID]... [--png PATH]
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q -B test-compile
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/host-classpath.txt -Dmdep.includeScope=test >/dev/null
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/host-classpath.txt)" com.belravel.stub.host.AppLauncher "$@"
