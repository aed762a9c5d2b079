#!/bin/sh
# Remakes the stand-in server's self-signed certificate (servidor.p12: key + certificate) and the
# trust store that the app's JVM is given (confianza.p12: the certificate alone). Password: cambiame.
cd "$(dirname "$0")" && rm -f servidor.p12 confianza.p12 servidor.pem
keytool -genkeypair -alias servidor -keyalg RSA -keysize 2048 -validity 36500 -dname CN=servidor.example \
  -ext SAN=dns:servidor.example,dns:sistemas.empresa.example,dns:sistemas.servidor.example,ip:127.0.0.1 \
  -storetype PKCS12 -keystore servidor.p12 -storepass cambiame -keypass cambiame
keytool -exportcert -rfc -alias servidor -keystore servidor.p12 -storepass cambiame -file servidor.pem
keytool -importcert -noprompt -alias servidor -file servidor.pem -storetype PKCS12 -keystore confianza.p12 -storepass cambiame
rm servidor.pem
