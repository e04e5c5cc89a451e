#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, res/ to aapt), makes R and target/resources.ap_ with aapt,
# writes Robolectric's test_config.properties, and makes the API stand-in's hosts file and https key pair.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
IP=${2:-127.0.0.1}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
HOSTS="api.app.example api.beautician.example api.beauty-app.example api.beauty-service.example
 api.beautyservice.example api.example api.promo-service.example api.salon-app.example api.salon-service.example
 api.salon.example api.salonchat.example api.service.example service.example api.backend.example
 api.beautyapp.example api.salon-booking.example"

mkdir -p $T/classes $T/aar $T/generated-sources/r $T/test-classes/com/android/tools
res_args=(-S src/main/res)
packages=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

for aar in $T/test-aars/*.aar; do
    [ -d $T/aar/test-$(basename "$aar" .aar) ] || { unzip -q -o "$aar" classes.jar -d $T/aar/test-$(basename "$aar" .aar) &&
        unzip -q -o $T/aar/test-$(basename "$aar" .aar)/classes.jar -d $T/test-classes -x 'META-INF/*'; }
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(realpath $T)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zaldemex.beautician
PROPS

for h in $HOSTS; do echo "$IP $h"; done > $T/hosts
if [ ! -f $T/stub-keystore.jks ]; then
    san=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)
    keytool -genkeypair -keystore $T/stub-keystore.jks -storepass changeit -keypass changeit -alias stub \
        -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.service.example -ext "SAN=${san%,}" >/dev/null
fi
