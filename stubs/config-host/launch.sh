#!/usr/bin/env bash
# The app's start: runs the launcher (mvn -q test -Dtest=Launch) with its https requests sent through
# the config host's stand-in (server.py), with a certificate for config-host.example made for this run.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
tmp=$(mktemp -d)
trap 'kill $(jobs -p) 2>/dev/null; rm -rf "$tmp"' EXIT
openssl req -x509 -newkey rsa:2048 -nodes -days 1 -subj /CN=config-host.example \
  -addext subjectAltName=DNS:config-host.example -keyout "$tmp/key.pem" -out "$tmp/cert.pem" 2>/dev/null
keytool -importcert -noprompt -alias config-host -file "$tmp/cert.pem" -keystore "$tmp/trust.p12" \
  -storetype PKCS12 -storepass changeit >/dev/null
python3 "$here/server.py" "$tmp/cert.pem" "$tmp/key.pem" "$here/files" > "$tmp/port" &
until [ -s "$tmp/port" ]; do sleep 0.1; done
cd "$here/../.."
mvn -q test -Dtest=Launch -DargLine="-Drobolectric.usePreinstrumentedJars=false \
  -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=$(cat "$tmp/port") \
  -Djavax.net.ssl.trustStore=$tmp/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit"
