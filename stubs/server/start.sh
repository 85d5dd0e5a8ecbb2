#!/bin/sh
# Starts the app's server stand-in (server.py) in the background unless it already answers.
cd "$(dirname "$0")"
if curl -s -o /dev/null http://localhost:18080/datalist 2>/dev/null; then exit 0; fi
mkdir -p run
[ -f run/cert.pem ] || openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
    -addext subjectAltName=DNS:localhost,IP:127.0.0.1 -keyout run/key.pem -out run/cert.pem 2>/dev/null
# the tests' JVM trusts the server through this store (pom.xml: javax.net.ssl.trustStore)
[ -f run/truststore.p12 ] || keytool -importcert -noprompt -alias localhost -file run/cert.pem \
    -keystore run/truststore.p12 -storetype PKCS12 -storepass changeit >/dev/null
nohup python3 server.py > run/server.log 2>&1 &
for i in $(seq 1 50); do
    curl -s -o /dev/null http://localhost:18080/datalist 2>/dev/null && exit 0
    sleep 0.2
done
cat run/server.log; exit 1
