#!/usr/bin/env bash
# Stand-in setup (exec-maven-plugin, process-test-resources): the stand-in server's key pair, the
# truststore and hosts file that point the app's fixed host names at it (surefire's argLine), and
# tiny HLS segments made with ffmpeg for the streams it serves. Nothing here is committed.
set -euo pipefail
dir="$(dirname "$0")/../target/stubs"
mkdir -p "$dir/hls"
hosts="api.streamhub.example api.channels.example api.tvapp.example config.stubs.example i.imgur.com"
echo "127.0.0.1 $hosts" > "$dir/hosts"
if [ ! -f "$dir/trust.p12" ]; then
  san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs \
    -ext "SAN=${san%,}" -keystore "$dir/server.p12" -storetype PKCS12 -storepass stubpass -keypass stubpass
  keytool -exportcert -alias stub -keystore "$dir/server.p12" -storepass stubpass -file "$dir/stub.crt"
  keytool -importcert -noprompt -alias stub -file "$dir/stub.crt" -keystore "$dir/trust.p12" \
    -storetype PKCS12 -storepass stubpass
fi
video() { # name size
  [ -f "$dir/hls/$1.ts" ] || ffmpeg -loglevel error -y -f lavfi -i "testsrc=size=$2:rate=25" -t 2 \
    -c:v libx264 -profile:v baseline -pix_fmt yuv420p -an -f mpegts "$dir/hls/$1.ts"
}
video v180 320x180
video v90 160x90
[ -f "$dir/hls/audio.ts" ] || ffmpeg -loglevel error -y -f lavfi -i "sine=frequency=440:duration=2" \
  -c:a aac -b:a 64k -f mpegts "$dir/hls/audio.ts"
