#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into the class output, resources for aapt) and makes R
# for the app and for each AAR package with Debian's aapt.
set -e
out=$1; framework=$2
cd "$(dirname "$0")/.."
rm -rf "$out/aar-x" "$out/gen"; mkdir -p "$out/aar-x" "$out/gen" "$out/classes"
resargs=(); pkgs=()
for aar in "$out"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d="$out/aar-x/$(basename "$aar" .aar)"
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out/classes"; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    resargs+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$out/gen" -F "$out/resources.ap_" \
  -M src/main/AndroidManifest.xml -I "$framework" "${assets[@]}" -S src/main/res "${resargs[@]}" \
  ${extra:+--extra-packages "$extra"}
