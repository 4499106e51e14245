#!/bin/sh
# Run by Maven (generate-sources) after dependency:list wrote target/aars.txt.
# Maven puts no AAR on a class path: unpack each AAR's classes.jar and libs/*.jar into
# target/classes (test-scope AARs into target/test-classes), compile the app's and the
# libraries' res/ with aapt into one target/resources.apk plus an R.java for the app and
# for every library package (same ids), and point Robolectric at the apk.
set -e
T=$PWD/target S= P=
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' $1; }
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/r
for a in $(grep -o '[^ ]*:aar:[^ ]*' $T/aars.txt); do
  f=${a##*:} o=$T/classes
  d=$T/aar/$(basename $f .aar)
  case $a in *:test:*) o=$T/test-classes;; esac
  rm -rf $d; unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $o; done
  [ $o = $T/classes ] || continue
  [ ! -d $d/res ] || S="$S -S $d/res"
  p=$(pkg $d/AndroidManifest.xml)  # R only where its code uses it (each R holds all ids)
  if unzip -p $d/classes.jar | grep -qaF "$(echo $p | tr . /)/R\$"; then P="$P:$p"; fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res $S \
  ${P:+--extra-packages ${P#:}} -I /usr/share/android-framework-res/framework-res.apk -J $T/r -F $T/resources.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' $T/resources.apk \
  $PWD/src/main/AndroidManifest.xml $(pkg src/main/AndroidManifest.xml) > $T/test-classes/com/android/tools/test_config.properties
