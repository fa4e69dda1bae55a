#!/usr/bin/env bash
# Test-only network fixtures: a hosts file pointing the app's hard-coded hosts at
# 127.0.0.1, a self-signed server key for them, and a trust store holding its cert.
set -euo pipefail
out=$1; mkdir -p "$out"; cd "$out"
[ -f trust.p12 ] && exit 0
printf '127.0.0.1 api.backend.example api.domains.example api.cloud.example\n' > hosts
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=api.backend.example -ext SAN=dns:api.backend.example,dns:api.domains.example,dns:api.cloud.example \
  -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias server -keystore server.p12 -storetype PKCS12 -storepass changeit -file server.crt >/dev/null 2>&1
keytool -importcert -noprompt -alias server -file server.crt -keystore trust.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
