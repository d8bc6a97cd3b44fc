#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has copied
# the AAR dependencies to target/aar/main (compile/runtime) and target/aar/test (test-only).
#  1. unpacks every AAR; its classes.jar (+ libs/*.jar) goes into target/classes (test: target/test-classes)
#  2. links src/main/res + every main AAR's res/ with Debian's aapt against framework-res.apk:
#     target/tracker.ap_ (resource apk for Robolectric) and R.java for the app and every library package
# Needs: apt-get install aapt android-framework-res unzip   (tools/install-build-deps.sh)
set -euo pipefail
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool not found: run tools/install-build-deps.sh" >&2; exit 1; }
done
[ -f $FRAMEWORK ] || { echo "$FRAMEWORK not found: run tools/install-build-deps.sh" >&2; exit 1; }

res=(-S src/main/res)   # first -S wins: app resources override the libraries'
pkgs=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p "$out"
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    [ $scope = main ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt (v1) rejects the <id name="x"/> short form ("Found tag id where item is expected")
      find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$d/res")
    fi
    # library code reads its own <package>.R: generate it for every AAR with resource symbols
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -nE 's/^(.*[[:space:]])?package="([^"]+)".*/\2/p' "$d/AndroidManifest.xml" | head -n1)")
    fi
  done
done

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)  # Robolectric reads assets from the .ap_ too
gen=$T/generated-sources/aapt
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I $FRAMEWORK \
  -J "$gen" -F "$T/tracker.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
