#!/usr/bin/env bash
# Starts the app as its host does (Robolectric launches MainActivity inside ApplicationShare), with
# the stand-in servers of stubs/ running. Optional steps act as the user, e.g.
#   scripts/start.sh "tap:1006;tap:1001;type:A123456789;tap:確定"
# Prints what each screen shows and writes its picture to target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q dependency:resolve > /dev/null   # the stand-in server runs on the Gson jar of the build
bash stubs/server/run.sh start
trap 'bash stubs/server/run.sh stop' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.steps="${1:-}" \
    -Dsurefire.printSummary=false -DtrimStackTrace=true -Dsurefire.useFile=false
