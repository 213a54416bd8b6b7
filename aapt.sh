#!/usr/bin/env bash
# Build step run by the pom: unpacks each AAR that Maven copied to target/aars, puts its classes in
# target/classes, makes R (the app's and each AAR's) with aapt, and tells Robolectric where they are.
set -e
t=$PWD/target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=; pkgs=
cd $t/aars
for a in *.aar; do
  d=$(basename $a .aar)
  mkdir -p $d; (cd $d; jar xf ../$a)
  if [ -f $d/classes.jar ]; then (cd $t/classes; jar xf $t/aars/$d/classes.jar); fi
  if [ -d $d/res ]; then res="$res -S $d/res"; fi
  if [ -s $d/R.txt ]; then pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../../src/main/res $res -A ../../src/main/assets \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages $(printf '%s\n' $pkgs | sort -u | paste -sd:)
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$t/resources.ap_
android_merged_manifest=$t/../src/main/AndroidManifest.xml
android_custom_package=com.aj.developer.rakshabandhan.gif
END
