#!/bin/sh
# Starts and stops the stand-in for the app's six servers (stubs/server/src/StandInServer.java):
# https on 127.0.0.1:443 for reg.hospital.example, storage.example, hospital.example, clinic.example,
# reminder.example, and http on 127.0.0.1:11905 for push.example. Needs root for port 443.
#   stubs/server/run.sh start [path/to/gson.jar]   (default: newest gson jar in ~/.m2)
#   stubs/server/run.sh stop
# start makes, if missing, target/stubs/server.p12 (key pair, SAN = every host name) and
# target/stubs/truststore.p12 (its certificate), both with password "standin"; compiles the server
# into target/stubs/classes; runs it in the background (pid in target/stubs/server.pid, output in
# target/stubs/server.log) and waits until it listens.
set -e
cd "$(dirname "$0")/../.."
OUT=target/stubs
PASS=standin
PID=$OUT/server.pid

case "$1" in
start)
    if [ -f $PID ] && kill -0 "$(cat $PID)" 2>/dev/null; then
        echo "stand-in already running (pid $(cat $PID))"
        exit 0
    fi
    GSON=${2:-$(ls ~/.m2/repository/com/google/code/gson/gson/*/gson-[0-9]*.jar | grep -v -e sources -e javadoc | sort -V | tail -1)}
    mkdir -p $OUT
    if [ ! -f $OUT/server.p12 ]; then
        rm -f $OUT/truststore.p12
        keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
            -ext SAN=dns:reg.hospital.example,dns:storage.example,dns:hospital.example,dns:clinic.example,dns:reminder.example,dns:push.example \
            -keystore $OUT/server.p12 -storetype PKCS12 -storepass $PASS
        keytool -exportcert -alias standin -keystore $OUT/server.p12 -storepass $PASS -file $OUT/server.crt
        keytool -importcert -noprompt -alias standin -file $OUT/server.crt \
            -keystore $OUT/truststore.p12 -storetype PKCS12 -storepass $PASS
    fi
    rm -rf $OUT/classes
    javac -encoding UTF-8 -d $OUT/classes -cp "$GSON" stubs/server/src/*.java
    rm -f $OUT/server.log
    java -Dfile.encoding=UTF-8 -cp "$OUT/classes:$GSON" StandInServer stubs/server src/main/assets/doctor.zip \
        $OUT/server.p12 $PASS > $OUT/server.log 2>&1 &
    echo $! > $PID
    for i in $(seq 1 60); do
        if grep -q '^ready$' $OUT/server.log 2>/dev/null; then
            echo "stand-in started (pid $(cat $PID))"
            exit 0
        fi
        if ! kill -0 "$(cat $PID)" 2>/dev/null; then break; fi
        sleep 0.5
    done
    cat $OUT/server.log
    echo "stand-in did not start"
    exit 1
    ;;
stop)
    if [ -f $PID ]; then
        kill "$(cat $PID)" 2>/dev/null || true
        rm -f $PID
        echo "stand-in stopped"
    fi
    ;;
*)
    echo "usage: $0 start [gson.jar] | stop"
    exit 2
    ;;
esac
