#!/usr/bin/env bash
# Unpacks the AARs that the pom copied to target/aar (their classes go into target/classes, or
# target/test-classes for androidx.test's monitor, since Maven puts no AAR on a class path), makes R
# and the resource APK with Debian's aapt (v1) over the app's resources and the AARs' res/, and points
# Robolectric at them. Called by the pom: build/aapt.sh <target dir> [version name, e.g.
# 2.0.726-dev] [version code]: a build other than the manifest's, for a dev build or an older one.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools"
for aar in "$target"/aar/*.aar; do
  d=${aar%.aar}
  [ -f "$d/AndroidManifest.xml" ] && continue
  rm -rf "$d" && unzip -q -o "$aar" -d "$d"
  classes=$target/classes; [ "$(basename "$d")" = monitor ] && classes=$target/test-classes
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$classes" -x 'META-INF/*'
  # aapt v1 can't read the <id name="x"/> tag in values
  [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
done
res=(-S "$base/src/main/res")
pkgs=(velnedex.corp.sportsbook.client abbi.io.abbisdk)
for d in "$target"/aar/*/; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$target/generated-sources/r"
version=(--replace-version)
[ -n "${2:-}" ] && version+=(--version-name "$2")
[ -n "${3:-}" ] && version+=(--version-code "$3")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  "${res[@]}" "${assets[@]}" "${version[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=velnedex.corp.sportsbook.white.label
PROPS
