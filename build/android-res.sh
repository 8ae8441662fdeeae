#!/bin/bash
# Android side of the build: takes classes.jar and res/ out of the AndroidX AARs that
# maven-dependency-plugin copied to target/aar (main) and target/aar-test (tests, into test-classes),
# makes R with aapt and the resources apk, and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=() PKGS=()
for aar in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  d="$T/aar-x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  case "$aar" in
    "$T"/aar-test/*) dest="$T/test-classes" ;;
    *) dest="$T/classes" ;;
  esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest" -x 'META-INF/*'
  if [ "$dest" = "$T/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' {} +
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/resources.apk"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.neogls.prismandroid
PROPS
