#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test};
#  2. puts their classes.jar (+ libs/*.jar) into target/classes, resp. target/test-classes;
#  3. runs Debian's aapt: R.java for the app and every library package with resources, and
#     target/resources.ap_ (manifest, resources, assets) for Robolectric.
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
TARGET=${2:-$BASE/target}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$TARGET/generated-sources/r

S_ARGS=()
PKGS=()
for scope in main test; do
  out=$TARGET/classes; [ "$scope" = test ] && out=$TARGET/test-classes
  for aar in "$TARGET"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir" "$out"; unzip -qo "$aar" -d "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
    rm -f "$out/META-INF/MANIFEST.MF"
    if [ "$scope" = main ]; then
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then S_ARGS+=(-S "$dir/res"); fi
      if [ -s "$dir/R.txt" ]; then
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
done

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${S_ARGS[@]}" \
  -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -F "$TARGET/resources.ap_"
