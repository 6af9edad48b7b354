#!/usr/bin/env bash
# Unpacks the support library AARs and runs aapt over the app's and their resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
S=(); P=()
for a in $T/aar-files/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' || true
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
for a in $T/test-aar-files/*.aar; do [ -e "$a" ] || continue; n=$(basename "$a" .aar); d=$T/aar/test-$n; mkdir -p "$d"; unzip -q -o "$a" -d "$d"; [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/test-classes -x "META-INF/*"; done
EXTRA=$(printf '%s:' "${P[@]}" com.uz.bookinguz.resources com.uz.bookinguz.app); EXTRA=${EXTRA%:}
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --custom-package com.uz.bookinguz.res --extra-packages "$EXTRA" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.uz.bookinguz.res
EOP
# The tree holds copies of cardview's and recyclerview's R with numbers aapt can't give; the pom
# leaves them out by path, which also leaves out aapt's own R of the same path, so compile those here.
javac -nowarn -source 8 -target 8 -d $T/classes $T/generated-sources/r/android/support/v7/cardview/R.java \
  $T/generated-sources/r/android/support/v7/recyclerview/R.java 2>/dev/null || \
  javac -d $T/classes $T/generated-sources/r/android/support/v7/cardview/R.java $T/generated-sources/r/android/support/v7/recyclerview/R.java
