#!/usr/bin/env bash
# Build step (called by Maven in generate-sources): puts the classes of the AAR dependencies on the
# class path, makes R and the resource APK with aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for aar in "$target"/aar/main/*.aar; do
    unzip -qo "$aar" classes.jar -d "$target/aar/tmp" && unzip -qo "$target/aar/tmp/classes.jar" -d "$target/classes"
    rm -rf "$target/aar/tmp"
done
for aar in "$target"/aar/test/*.aar; do
    [ -e "$target/aar/main/$(basename "$aar")" ] && continue
    unzip -qo "$aar" classes.jar -d "$target/aar/tmp" && unzip -qo "$target/aar/tmp/classes.jar" -d "$target/test-classes"
    rm -rf "$target/aar/tmp"
done
rm -rf "$target/aar/res" && mkdir -p "$target/aar/res"
unzip -qo "$target/aar/main/recyclerview-v7.aar" 'res/*' -d "$target/aar/res"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" -S "$target/aar/res/res" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages com.ellaria:android.support.v7.recyclerview
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ellaria.gzl
PROPS
