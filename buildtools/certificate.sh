#!/usr/bin/env bash
# Makes the backend stand-in's self-signed certificate for api.example, and a trust store holding
# it for the app's HTTPS client in the test JVM. Usage: certificate.sh <dir>
set -euo pipefail
dir=$1
[ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/keystore.p12"
keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
    -ext SAN=dns:api.example -storetype PKCS12 -keystore "$dir/keystore.p12" -storepass standin -keypass standin
keytool -exportcert -alias api -keystore "$dir/keystore.p12" -storepass standin -file "$dir/api.cer"
keytool -importcert -noprompt -alias api -file "$dir/api.cer" -storetype PKCS12 \
    -keystore "$dir/truststore.p12" -storepass standin
