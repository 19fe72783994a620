#!/usr/bin/env bash
# Starts the stub servers of stubs/ and the MIDlet in the MicroEmulator window (under xvfb-run
# where there is no display). Arguments go to the stub server, e.g. --version 2.0.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8080}
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
java -Djava.awt.headless=true stubs/StubServer.java "$PORT" "$@" &
trap 'kill $!' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; do sleep 0.2; done
export ALSA_CONFIG_PATH=$PWD/stubs/asound.conf
run=(java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$PORT -cp "target/classes:$(cat target/classpath.txt)"
     org.microemu.app.Main --appclassloader system --propertiesjad vradio.jad vradio.cust.aircel.VrMidlet)
if [ -n "$DISPLAY" ]; then "${run[@]}"; else xvfb-run -a "${run[@]}"; fi
