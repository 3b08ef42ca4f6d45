#!/usr/bin/env bash
# Run by the build in generate-sources: unpacks the classes of every AAR that Maven copied to
# target/aars into target/classes, and makes R and the resource package with Debian's aapt.
set -euo pipefail
t=target; mkdir -p "$t/classes" "$t/generated-sources/r" "$t/aar"
res=(-S src/main/res); pkgs=()
for a in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$a" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes"; done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  # androidx appcompat 1.1.0 and core 1.3.0 redefine attributes that support-lib 28 owns.
  case "$a" in *androidx.appcompat.appcompat-*|*androidx.core.core-*) continue ;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay --target-sdk-version 34 -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
