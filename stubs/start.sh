#!/usr/bin/env bash
# Starts the program: builds, starts the cloud and command-server stand-ins, and launches the app
# under Robolectric (its host here) from its LAUNCHER activity; prints the screen and its texts.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -Dstyle.color=never test -Dtest=standin.StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@" \
  | grep -vE '^\[(INFO|WARNING)\]|^android-prepare:|^$'
