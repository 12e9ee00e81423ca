#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R with aapt2 (see README, "Build").
# $1: the build directory (target), $2: framework-res.apk to link against.
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aars/unpacked
mkdir -p "$work" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/res"
links=(); packages=()
for scope in main test; do
    classes=$target/classes; [ "$scope" = test ] && classes=$target/test-classes
    for aar in "$target/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar); dir=$work/$name
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qq -o "$jar" -d "$classes" -x 'META-INF/*' >/dev/null 2>&1 || true
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ]; then
            [ -e "$dir/res.zip" ] || aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
            links+=(-R "$dir/res.zip")
            if [ -s "$dir/R.txt" ]; then
                packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
            fi
        fi
    done
done
rm -f "$target/res/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$target/res/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
    "${links[@]}" -R "$target/res/app.zip" --java "$target/generated-sources/r" \
    --extra-packages "$extra" "${assets[@]}" -o "$target/res/app.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/res/app.ap_
android_custom_package=com.zenrefen.xbcleaner
PROPS
