#!/usr/bin/env bash
# Run by Maven (generate-sources) in target/: puts each AAR's classes.jar onto the class path
# (the test-only ones onto the test class path), links the resources with Debian's aapt, writes
# R for the app, the widget kit and each library (androidx.cardview keeps its R in src/main/java),
# the resource apk Robolectric reads, and the stand-ins' keys.
set -e
S=; P=ir.jalnomex.xTools
rm -rf aars gen-r; mkdir -p aars gen-r classes test-classes/com/android/tools
for f in aar-files/*.aar; do
  d=aars/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  case $d in
    */monitor-*|*/espresso-*) unzip -qo "$d/classes.jar" -d test-classes ;;
    *) [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes ;;
  esac
  [ -d "$d/res" ] || continue
  S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ "$p" = androidx.cardview ] || P="$P:$p"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -A ../src/main/assets -I "$1" -J gen-r --extra-packages "$P" -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=ir.jalnomex.xinsta\n' \
  "$PWD/resources.ap_" "$PWD/../src/main/AndroidManifest.xml" "$PWD/../src/main/assets" > test-classes/com/android/tools/test_config.properties
bash ../stubs/make-keys.sh .
