#!/bin/sh
# Makes the stand-ins' TLS key (DIR/stub-key.p12) and a trust store holding its
# certificate (DIR/stub-trust.p12), both with password changeit, when missing. Usage: make-keys.sh DIR
set -e
DIR=${1:?usage: make-keys.sh DIR}
mkdir -p "$DIR"
KEY="$DIR/stub-key.p12"
TRUST="$DIR/stub-trust.p12"
if [ ! -f "$KEY" ]; then
    rm -f "$TRUST"
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=www.instagram.com, O=Stand-in" \
        -ext "SAN=dns:www.instagram.com,dns:instagram.com,dns:i.instagram.com,dns:api.instagram.com,dns:scontent.cdninstagram.com,dns:backend.example" \
        -storetype PKCS12 -keystore "$KEY" -storepass changeit -keypass changeit
fi
if [ ! -f "$TRUST" ]; then
    keytool -exportcert -alias stub -keystore "$KEY" -storepass changeit -rfc -file "$DIR/stub.crt"
    keytool -importcert -noprompt -alias stub -file "$DIR/stub.crt" \
        -storetype PKCS12 -keystore "$TRUST" -storepass changeit
    rm -f "$DIR/stub.crt"
fi
