#!/usr/bin/env bash
# Does for the Maven build what the Android Gradle plugin would: unpacks the served AARs, puts
# their classes on the class path, and has Debian's aapt make R (the app's and the libraries')
# and the resource package that Robolectric reads (target/aapt/resources.ap_).
set -euo pipefail
target=$1
framework=$2
project=$(cd "$(dirname "$0")/.." && pwd)
res_args=()
packages=()
for scope in main test; do
    classes="$target/classes"
    [ "$scope" = test ] && classes="$target/test-classes"
    mkdir -p "$classes"
    for aar in "$target/aar/$scope"/*.aar; do
        dir="${aar%.aar}"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$classes"
        if [ "$scope" = main ]; then
            [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
mkdir -p "$target/generated-sources/aapt" "$target/aapt"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$project/src/main/AndroidManifest.xml" \
    -S "$project/src/main/res" "${res_args[@]}" \
    -A "$project/src/main/assets" \
    -I "$framework" \
    -J "$target/generated-sources/aapt" \
    --extra-packages "$extra" \
    -F "$target/aapt/resources.ap_"
