#!/usr/bin/env bash
# Run by the pom (generate-sources): unpacks the support-library AARs onto the class paths, makes R
# and the resources apk with Debian's aapt, strips android-all's own org.apache.http classes for
# Robolectric, and makes the portal stand-in's self-signed certificate.
set -euo pipefail
storepass=$1
t=target
res=(-S src/main/res)
packages=()
for scope in aars test-aars; do
    dest=$t/classes
    [ "$scope" = test-aars ] && dest=$t/test-classes
    mkdir -p "$dest"
    for aar in "$t/$scope"/*.aar; do
        dir=$t/unpacked/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # exit 11: nothing but META-INF (support-v4 only bundles the others)
            [ -f "$jar" ] && { unzip -qo "$jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]; }
        done
        if [ "$scope" = aars ] && [ -d "$dir/res" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $t/generated-sources/r -F $t/resources.ap_

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ralnodor.wifiengage
EOF

# Robolectric loads android-all's 21 org.apache.http classes before httpclient's (exit 12: none left).
zip -q -d $t/android-all/android-all-*.jar 'org/apache/http/*' || [ $? -eq 12 ]

if [ ! -f $t/portal.p12 ]; then
    hosts=$(sed -n 's/^127\.0\.0\.1[[:space:]]*//p' stubs/hosts | tr -s ' ' '\n' | sed 's/^/dns:/' | paste -sd,)
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=server.example \
        -ext "SAN=$hosts" -storetype PKCS12 -storepass "$storepass" -keypass "$storepass" \
        -keystore $t/portal.p12
fi
