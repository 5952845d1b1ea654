#!/usr/bin/env bash
# Runs after Maven has copied the AARs into target/aar: unpacks them, puts their classes on the class path
# (target/classes), makes R for the app and for every library package with Debian's aapt, and
# writes the resource package and the config that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
top=$PWD
res=(-S src/main/res)
packages=()
mkdir -p target/classes target/generated-sources/r
for aar in target/aar/*.aar; do
  dir=${aar%.aar}/
  [ -d "$dir" ] || unzip -qo "$aar" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    # Their Kotlin module files are left out: Kotlin 1.7 can't read the newer ones.
    [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*.kotlin_module' -d target/classes || [ $? = 11 ]; }
  done
  [ -d "${dir}res" ] && res+=(-S "${dir}res")
  packages+=("$(grep -o 'package="[^"]*"' "${dir}AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(printf '%s\n' "${packages[@]}" | grep -vx 'com.talneria.driver' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J target/generated-sources/r --extra-packages "$extra" -F target/resources.ap_
mkdir -p target/classes/com/android/tools
cat > target/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/resources.ap_
android_custom_package=com.talneria.driver
PROPS
