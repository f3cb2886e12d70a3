#!/usr/bin/env bash
# Makes the certificate of the live class server stand-in (stubs/java/.../LiveServiceStandIn) for
# live-service.example, and a trust store holding it that the test JVM is pointed at.
set -euo pipefail
target=$1
keystore="$target/live-service.jks"
trust="$target/live-service-trust.jks"
[ -f "$keystore" ] && [ -f "$trust" ] && exit 0
rm -f "$keystore" "$trust" "$target/live-service.crt"
keytool -genkeypair -noprompt -alias live-service -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=live-service.example" -ext "SAN=dns:live-service.example" \
    -keystore "$keystore" -storepass changeit -keypass changeit
keytool -exportcert -rfc -noprompt -alias live-service -keystore "$keystore" -storepass changeit \
    -file "$target/live-service.crt"
keytool -importcert -noprompt -alias live-service -file "$target/live-service.crt" \
    -keystore "$trust" -storepass changeit
