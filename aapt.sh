#!/bin/bash
# Unpacks AAR classes into target/classes, makes library R classes and the resource apk with Debian's aapt.
set -e
T=target; mkdir -p $T/aar $T/classes $T/generated-sources/r
RES=(); PK=""
for f in $T/aars/*.aar; do d=$T/aar/$(basename $f .aar); [ -d $d ] || unzip -q -o $f -d $d; done
for d in $T/aar/*/; do
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes
  if [ -d $d/res ]; then
    find $d/res -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; /<attr name="android:lStar"\s*\/>/d' {} +
    RES+=(-S $d/res); PK="$PK:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${PK#:}
rm -f $T/generated-sources/r/space/zenlelin/terminal/R.java   # the committed R.java stays (res/values/public.xml pins its ids)

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=space.zenlelin.terminal
P
