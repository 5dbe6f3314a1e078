#!/bin/bash
# Does the Android build's resource part under plain Maven: unpacks each AAR's classes into
# target/classes, compiles the app's and every AAR's resources with Debian's aapt2 and links them
# into the R sources and the resource apk that Robolectric reads through test_config.properties.
# cardview-ids.txt keeps the ids of src/main/java/androidx/cardview/R.java.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/flat
mkdir -p $T/aar $T/flat $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
pakets=""; libs=""
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  unzip -qo "$f" -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -n "$(ls $d/res 2>/dev/null)" ]; then
    aapt2 compile --dir $d/res -o $T/flat/$n.zip
    libs="$libs -R $T/flat/$n.zip"
    p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
    [ "$p" != androidx.cardview ] && pakets="$pakets:$p"
  fi
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link -o $T/res.apk -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --java $T/generated-sources/r --auto-add-overlay \
  --extra-packages "${pakets#:}" --stable-ids cardview-ids.txt $libs -R $T/flat/app.zip
echo "android_resource_apk=$PWD/$T/res.apk" > $T/test-classes/com/android/tools/test_config.properties
