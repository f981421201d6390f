#!/usr/bin/env bash
# Starts the music-service replacement (stubs/service) on 127.0.0.1 and then the program in
# MicroEmulator, with a JAD whose server_url points at it; under Xvfb when there is no display.
# The service stops when the emulator exits.
#
#   bash stubs/run.sh [PORT] [NAME=VALUE ...]
#
# PORT defaults to 8089; each NAME=VALUE becomes one more JAD property (lang=iw, touch=true, ...).
# The service keeps its devices and their logs in target/music-service/.
set -euo pipefail
cd "$(dirname "$0")/.."

PORT=8089
if [ $# -gt 0 ] && [[ "$1" =~ ^[0-9]+$ ]]; then
    PORT=$1
    shift
fi

mvn -q -B -DskipTests test-compile
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile=target/run-classpath.txt >/dev/null
CP="target/classes:target/test-classes:$(cat target/run-classpath.txt)"

STATE=target/music-service
mkdir -p "$STATE"
java -cp "$CP" musicservice.MusicService "$PORT" "$STATE" stubs/service/catalogue \
    >"$STATE/service.out" 2>&1 &
SERVICE=$!
trap 'kill $SERVICE 2>/dev/null || true' EXIT
trap 'exit 130' INT TERM
until grep -q "Music service on" "$STATE/service.out"; do
    if ! kill -0 $SERVICE 2>/dev/null; then
        cat "$STATE/service.out" >&2
        exit 1
    fi
    sleep 0.2
done
cat "$STATE/service.out"

JAD=target/music.jad
{
    echo "MIDlet-1: Music,,src.Midlet"
    echo "MIDlet-Name: Music"
    echo "MIDlet-Vendor: ixnevex"
    echo "MIDlet-Version: 1.0"
    echo "MicroEdition-Configuration: CLDC-1.1"
    echo "MicroEdition-Profile: MIDP-2.0"
    echo "server_url: http://127.0.0.1:$PORT"
    for prop in "$@"; do
        echo "${prop%%=*}: ${prop#*=}"
    done
} >"$JAD"

EMULATOR=(java -cp "$CP" org.microemu.app.Main --usesystemclassloader
    --impl org.microemu.cldc.file.FileSystem --resizableDevice 240 320
    --propertiesjad "$JAD" src.Midlet)
if [ -n "${DISPLAY:-}" ]; then
    "${EMULATOR[@]}"
else
    if ! command -v xvfb-run >/dev/null; then
        apt-get update -q && apt-get install -y -q xvfb xauth
    fi
    xvfb-run -a "${EMULATOR[@]}"
fi
