#!/usr/bin/env bash
# Starts the chat server (prosody) for this checkout, once: a self-signed certificate for
# localhost, a trust store with it for the JVM, the configuration, and prosody in the background.
# Usage: start.sh <folder for its files>
set -eu
DIR="$(mkdir -p "$1" && cd "$1" && pwd)"
if [ -f "$DIR/prosody.pid" ] && kill -0 "$(cat "$DIR/prosody.pid")" 2>/dev/null; then
  exit 0
fi
mkdir -p "$DIR/data"
if [ ! -f "$DIR/truststore.jks" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj "/CN=localhost" \
    -addext "subjectAltName=DNS:localhost" -keyout "$DIR/localhost.key" -out "$DIR/localhost.crt" 2>/dev/null
  keytool -importcert -noprompt -alias localhost -file "$DIR/localhost.crt" \
    -keystore "$DIR/truststore.jks" -storepass changeit >/dev/null 2>&1
fi
sed "s|DIR|$DIR|g" "$(dirname "$0")/prosody.cfg.lua" > "$DIR/prosody.cfg.lua"
nohup prosody --config "$DIR/prosody.cfg.lua" > "$DIR/prosody.out" 2>&1 &
for _ in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
  sleep 0.2
done
echo "prosody did not start: $(cat "$DIR/prosody.out")" >&2
exit 1
