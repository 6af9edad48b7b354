#!/bin/sh
# Stand-in replacement for the booking server, used for running and testing the app.
# One command: compiles the stand-in and starts it on loopback (plain HTTP).
#   stubs/booking-server/run.sh [port (8090)] [data file (stubs/booking-server/data.json)]
# Run it from the repository root (the data file path is relative to the working directory).
set -e
GSON="$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
[ -f "$GSON" ] || mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.10.1
OUT="${TMPDIR:-/tmp}/booking-server-classes"
mkdir -p "$OUT"
javac -encoding UTF-8 -source 8 -target 8 -nowarn -d "$OUT" -cp "$GSON" $(find "$(dirname "$0")/src" -name '*.java') 2>/dev/null \
  || javac -encoding UTF-8 -d "$OUT" -cp "$GSON" $(find "$(dirname "$0")/src" -name '*.java')
exec java -cp "$OUT:$GSON" stubs.server.BookingServer "$@"
