#!/bin/sh
# Android resource/AAR step for the Maven build (run by maven-antrun-plugin in generate-sources).
# Inputs : target/aar-main.classpath, target/aar-test.classpath (written by dependency:build-classpath,
#          AAR files in Maven's resolution order), src/main/AndroidManifest.xml, src/main/res, src/main/assets
# Outputs: AAR classes (+ libs/*.jar) unzipped into target/classes (main) and target/test-classes (test-only AARs),
#          R.java for the app and every AAR package -> target/generated-sources/r,
#          resource apk -> target/robolectric/resources.ap_,
#          target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -eu
T=target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for tool in aapt unzip; do
  command -v "$tool" >/dev/null 2>&1 || { echo "build-android.sh: '$tool' not found; apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FW" ] || { echo "build-android.sh: $FW missing; apt-get install -y android-framework-res" >&2; exit 1; }
APP_PKG=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/robolectric"
tr ':' '\n' < "$T/aar-main.classpath" | sed '/^$/d' > "$T/aar/main.list"
tr ':' '\n' < "$T/aar-test.classpath" | sed '/^$/d' | grep -vxF -f "$T/aar/main.list" > "$T/aar/test.list" || true

unpack() { # $1 = aar, $2 = class output dir
  d="$T/aar/$(basename "$1" .aar)"
  unzip -q -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
  return 0
}

RES_ARGS=""
[ -d src/main/res ] && RES_ARGS="-S src/main/res"
PKGS=""
while read -r aar || [ -n "$aar" ]; do
  unpack "$aar" "$T/classes"
  d="$T/aar/$(basename "$aar" .aar)"
  if [ -d "$d/res" ]; then
    # AARs are built by aapt2; rewrite the two aapt2-only forms that aapt (v1) rejects:
    #   <id name="x"/>                      -> <item type="id" name="x"/>   ("Found tag id where item is expected")
    #   <attr format="..." name="android:y"/> -> <attr name="android:y"/>    ("Attribute android:y has already been defined")
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' \
      -e 's#<attr name="android:\([^"]*\)" format="[^"]*"#<attr name="android:\1"#g' {} +
    #   attr="@id/x" before x's "@+id/x" (a forward reference)  -> attr="@+id/x"  ("No resource found that matches the given name")
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
    RES_ARGS="$RES_ARGS -S $d/res"
  fi
  # every AAR with a non-empty R.txt gets its own R class (its code references <package>.R)
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    PKGS="$PKGS:$p"
  fi
done < "$T/aar/main.list"
while read -r aar || [ -n "$aar" ]; do unpack "$aar" "$T/test-classes"; done < "$T/aar/test.list"

ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml $RES_ARGS $ASSETS \
  -I "$FW" --extra-packages "${PKGS#:}" \
  -J "$T/generated-sources/r" -F "$T/robolectric/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/robolectric/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "build-android.sh: $(grep -c "" "$T/aar/main.list") main AARs, $(grep -c "" "$T/aar/test.list") test AARs, R packages: $APP_PKG$PKGS"
