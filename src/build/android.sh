#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin at generate-sources).
# Maven copies the AARs to target/aars but puts none on a class path: this unpacks each AAR's
# classes onto target/classes, then links the project's res with every AAR's res in one run of
# Debian's aapt, which writes R for the app, for each package whose R the code imports and for
# the libraries, and the resource apk that Robolectric loads (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/../.."
base=$(pwd)
t=$(realpath -m "${1:-target}")
framework=/usr/share/android-framework-res/framework-res.apk
app=com.gold.miner.mania
packages=com.gardavio.android.armada:com.gardavio.android.armada.impl:com.dorvitec.business:com.dorvitec.webcomponent
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
for aar in $t/aars/*.aar; do
  dir=$t/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $framework --custom-package $app --extra-packages "$packages" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$app
PROPS
