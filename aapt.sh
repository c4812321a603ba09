#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies left in target/aar/{main,test}: their classes go onto the
# class path (main AARs for the app, test AARs for the tests), and Debian's aapt makes R for the app
# and every AAR package, and the resource table that Robolectric reads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf unpacked && mkdir -p unpacked generated-sources/r classes test-classes
t=$PWD
res=() pkgs=()
for aar in aar/main/*.aar; do
  dir=unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d classes
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 rejects the <id name="x"/> shorthand
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$t/$dir/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in aar/test/*.aar; do
  [ -e "aar/main/$(basename "$aar")" ] && continue
  unzip -qo "$aar" classes.jar -d unpacked/test
  unzip -qo unpacked/test/classes.jar -d test-classes
done
cd ..
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
