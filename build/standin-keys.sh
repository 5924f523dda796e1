#!/usr/bin/env bash
# Makes the key the stand-in server shows for yandex.ru, and the trust store the tests use.
set -e
cd "$(dirname "$0")/../target"
[ -f standin-trust.p12 ] && exit 0
rm -f standin.p12 standin.crt
keytool -genkeypair -alias yandex -keyalg RSA -keysize 2048 -validity 3650 -dname CN=yandex.ru \
    -ext SAN=dns:yandex.ru -storetype PKCS12 -keystore standin.p12 -storepass changeit -keypass changeit
keytool -exportcert -alias yandex -keystore standin.p12 -storepass changeit -file standin.crt
keytool -importcert -noprompt -alias yandex -file standin.crt -storetype PKCS12 \
    -keystore standin-trust.p12 -storepass changeit
