#!/usr/bin/env bash
# Unpacks each AAR, puts its classes on the class paths and makes R and the resource package with aapt.
# usage: aapt.sh <unpacked aars dir> <target dir>
set -e
aars=$1; target=$2; base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r"
res=(); pkgs=()
for a in "$aars"/*.aar; do
    d=${a%.aar}; [ -d "$d" ] || unzip -qo "$a" -d "$d"
done
for d in "$aars"/*/; do
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # the androidx parts that exoplayer brings share attribute names with the support library
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [[ $pkg != androidx.* ]]; then
        res+=(-S "$d/res")
        pkgs+=("$pkg")
    fi
done
pkgs+=(com.daltarel.wifiscan)  # the app's own Wi-Fi scan package reads its own R
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "$extra" -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
