#!/bin/bash
# Makes R (for the app's packages and for the AARs that carry resources) and the resource table
# with Debian's aapt. Called by the pom in generate-sources: aapt.sh <basedir> <target> <extra R packages>
set -euo pipefail
base=$1; target=$2; packages=$3
res_args=(-S "$base/src/main/res")
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  [ "$(unzip -Z1 "$aar" | grep -c '^res/.*/.')" -gt 0 ] || continue
  unzip -o -q "$aar" 'res/*' AndroidManifest.xml -d "$dir"
  res_args+=(-S "$dir/res")
  packages+=":$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
done
mkdir -p "$target/generated-sources/r" "$base/src/main/assets"
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --auto-add-overlay --extra-packages "$packages"
