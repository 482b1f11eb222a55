#!/usr/bin/env bash
# Resources step of the build (called by maven-antrun-plugin in generate-sources).
# Usage: aapt.sh BASEDIR TARGETDIR FRAMEWORK_RES_APK
#  - unpacks each target/aar-files/*.aar (copied there by maven-dependency-plugin) to target/aar/<name>/
#    and extracts its classes.jar (+ libs/*.jar) into target/classes, so kotlinc and surefire see them
#  - compiles src/main/res + the res/ of every unpacked AAR (target/aar/*) with aapt1
#    into one resource apk  target/aapt/resources.ap_
#  - generates R.java for the app package and, via --extra-packages, for every
#    library package (androidx.core.R, androidx.compose.ui.R, ...) -> target/generated-sources/r
#  - writes com/android/tools/test_config.properties for Robolectric into target/test-classes
set -euo pipefail
base=$1; target=$2; fw=$3
aars=$target/aar
classes=$target/classes
mkdir -p "$classes"
rm -rf "$aars"; mkdir -p "$aars"
for f in "$target"/aar-files/*.aar; do
  d=$aars/$(basename "$f" .aar)
  mkdir -p "$d"
  unzip -q -o "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    # keep META-INF/*.kotlin_module: kotlinc needs them to see top-level functions; exit 11 = jar held only the manifest
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$classes" -x 'META-INF/MANIFEST.MF' || [ $? -eq 11 ]; fi
  done
done

# aapt1 (Android 10) vs. resources written for aapt2 in current AARs - two rewrites, in the unpacked copies only:
#  1. <id name="x"/> is aapt2-only syntax; aapt1 wants <item type="id" name="x"/> (same meaning)
#  2. androidx.core's styleable ColorStateListItem lists android:lStar (API 31), which the API 29
#     framework-res.apk lacks; drop that one entry (R.styleable.ColorStateListItem_android_lStar then
#     does not exist; only ColorStateListInflaterCompat reads it, Compose never does)
grep -rl --include='*.xml' -e '<id name=' -e 'name="android:lStar"' "$aars"/*/res 2>/dev/null | while read -r x; do
  sed -i -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
         -e '/<attr name="android:lStar"[[:space:]]*\/>/d' "$x"
done

gen=$target/generated-sources/r
out=$target/aapt
rm -rf "$gen" "$out"; mkdir -p "$gen" "$out"

res_args=(-S "$base/src/main/res")
pkgs=()
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then res_args+=(-S "${d}res"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.fenvonix.intershare' | paste -sd: -)

aapt package -f -m --auto-add-overlay --non-constant-id \
  --min-sdk-version 26 --target-sdk-version 34 \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$fw" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$out/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
PROPS
