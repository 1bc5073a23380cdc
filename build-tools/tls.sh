#!/bin/bash
# Makes the TLS key of the stand-in backend (https://portal.example/ on 127.0.0.1:443) and a trust store
# holding its certificate, which the test and start runs trust. Called by the pom: tls.sh <target>
set -euo pipefail
t=$1
[ -f "$t/stub-trust.jks" ] && exit 0
mkdir -p "$t"
rm -f "$t/stub-tls.jks" "$t/stub-tls.cer"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=portal.example \
  -ext SAN=dns:portal.example,dns:www.server.example,dns:ccdcapi.alipay.com,dns:apimg.alipay.com,dns:localhost,ip:127.0.0.1 \
  -keystore "$t/stub-tls.jks" -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias stub -keystore "$t/stub-tls.jks" -storepass changeit -file "$t/stub-tls.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias stub -file "$t/stub-tls.cer" -keystore "$t/stub-trust.jks" -storepass changeit >/dev/null 2>&1
