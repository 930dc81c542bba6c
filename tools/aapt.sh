#!/bin/bash
# Unpacks the AAR dependencies (copied to target/aars by the pom) into target/classes and compiles
# src/main/res with Debian's aapt into R classes and the resource apk that Robolectric reads.
# Usage: aapt.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
own_packages="cn.com.sina.locallog:app.channel:com.sina.sinablog.iflytek:com.sina.sinablog.writemodule:org.wordpress.android.editor"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar"
res_args=(-S "$base/src/main/res")
packages=$own_packages
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'; done
    # aapt 1 reads no <id name=".."/> tags that aapt2-built AARs hold
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
if ! aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" "${assets[@]}" -J "$target/generated-sources/r" --extra-packages "$packages" \
    -F "$target/resources.ap_" 2> "$target/aapt.log"; then
  cat "$target/aapt.log" >&2; exit 1
fi
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.sina.sinablog
PROPS
