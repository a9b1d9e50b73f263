#!/usr/bin/env bash
# Maven puts no AAR on a class path. This unpacks the AARs that the build copied into target/aar
# (target/aar-test for the test libraries): their classes go into target/classes (target/test-classes),
# and aapt links their resources with the app's, writing the app's resource apk and an R class for
# the app and for each library package.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/aar-x
mkdir -p target/classes target/test-classes target/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in target/aar/*.aar target/aar-test/*.aar; do
  dir=target/aar-x/$(basename "$(dirname "$aar")")/$(basename "$aar" .aar)
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  classes=target/classes
  [[ $aar == target/aar-test/* ]] && classes=target/test-classes
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
