#!/bin/bash
# Serves the stand-in blog site of stubs/site on loopback and runs the app from its launcher in
# Robolectric, which prints what the main list shows.
cd "$(dirname "$0")"
python3 -m http.server 8765 --bind 127.0.0.1 --directory stubs/site >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -B -q test -Dtest=Jalankan -Dsitus=http://localhost:8765/ -Dsurefire.printSummary=false
