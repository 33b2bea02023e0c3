#!/usr/bin/env bash
# Builds the app and runs every test, with the stand-in servers of stubs/ running meanwhile.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/server/run.sh start
trap 'bash stubs/server/run.sh stop' EXIT
mvn -B test "$@"
