#!/usr/bin/env bash
# Android steps Maven lacks: unpack the AARs' classes, let Debian's aapt write R and the resource
# apk, tell Robolectric where they are, and make the stub server's certificate and hosts file.
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
PKG=com.talrorel.practicatufreestyle
mkdir -p "$OUT/classes" "$OUT/test-classes/com/android/tools" "$OUT/generated-sources/r" "$OUT/stub"

# AARs: classes on the class path, resources copied with the rewrites Debian's aapt needs
res_args=(-S src/main/res)
pkgs=()
rm -rf "$OUT/aar-res"
for aar in "$OUT"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$OUT/aar-res/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$OUT/classes" -x 'META-INF/*' >/dev/null 2>&1 || true
  done
  if [ -d "$dir/res" ]; then
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/(<attr name="android:[^"]*")\s+format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FW" \
  "${res_args[@]}" --custom-package "$PKG" ${extra:+--extra-packages "$extra"} \
  -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_" -A src/main/assets

abs=$(cd "$OUT" && pwd)
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$abs/resources.ap_
android_custom_package=$PKG
PROPS

# The stub server: a self-signed certificate for the code's own host names, and a hosts file that
# sends those names to this machine (the second argument, the pom's stub.ip, 127.0.0.1 unless set)
HOSTS="servidor.example www.app-updates.example"
ip=${2:-127.0.0.1}
printf '%s %s\n' "$ip" "$HOSTS" > "$OUT/stub/hosts"
if [ ! -f "$OUT/stub/trust.p12" ]; then
  san=$(printf 'dns:%s,' $HOSTS); san=${san%,}
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=servidor.example \
    -ext "SAN=$san" -keystore "$OUT/stub/stub.p12" -storetype PKCS12 -storepass stubstub -keypass stubstub >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore "$OUT/stub/stub.p12" -storepass stubstub -file "$OUT/stub/stub.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$OUT/stub/stub.crt" -keystore "$OUT/stub/trust.p12" \
    -storetype PKCS12 -storepass stubstub >/dev/null 2>&1
fi
