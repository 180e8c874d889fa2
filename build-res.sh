#!/usr/bin/env bash
# Called by Maven at generate-sources with the build directory. Maven puts no AAR on a class
# path, so each unpacked AAR's classes.jar goes into the classes; Debian's aapt makes R for the
# app and every library with resources, and the resource APK that Robolectric reads.
set -euo pipefail
B=$1
cd "$(dirname "$0")"
mkdir -p "$B/classes" "$B/generated-sources/r" "$B/test-classes/com/android/tools"
res=() pkgs=()
for a in "$B"/aars/*.aar; do
    d="${a%.aar}/"
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$B/classes"
    done
    if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
        res+=(-S "$d"res)
        pkgs+=("$(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | cut -d'"' -f2)")
    fi
done
gen="$B/aapt-gen"
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$B/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# A <permission> makes aapt write Manifest.java for every package; the app has its own.
(cd "$gen" && find . -name R.java -exec cp --parents {} "$B/generated-sources/r" \;)
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.melvenex
PROPS
