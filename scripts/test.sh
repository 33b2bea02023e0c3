#!/usr/bin/env bash
# Builds the app and runs every test, with the stand-in servers of stubs/ running meanwhile.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q dependency:resolve > /dev/null   # the stand-in server runs on the Gson jar of the build
bash stubs/server/run.sh start
trap 'bash stubs/server/run.sh stop' EXIT
mvn -B test "$@"
