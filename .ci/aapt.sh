#!/usr/bin/env bash
# Unpacks the AAR and apklib dependencies that Maven copied into <target>/aar, puts their classes on
# the class path (target/classes) and generates R for the app and every library package with aapt.
# With "test" as second argument it only unpacks the test-scope AARs into target/test-classes.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)

unpack_classes() { # archive dir, destination classes dir
    mkdir -p "$2"
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qqo "$jar" -d "$2" -x "META-INF/*" || [ $? -eq 11 ]
    done
    return 0
}

if [ "${2:-}" = test ]; then
    for a in "$target"/test-aar/*.aar; do
        [ -f "$a" ] || continue
        d="$target/test-aar/$(basename "$a" .aar)"
        rm -rf "$d"; unzip -qo "$a" -d "$d"
        unpack_classes "$d" "$target/test-classes"
    done
    exit 0
fi

res_args=()
packages=()
for a in "$target"/aar/*.aar "$target"/aar/*.apklib; do
    [ -f "$a" ] || continue
    d="${a%.*}"
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    if [[ "$a" == *.apklib ]]; then
        rm -rf "$target/apklib-src"; mkdir -p "$target/apklib-src"
        cp -r "$d"/src/. "$target/apklib-src/"
        find "$target/apklib-src" \( -name IcsLinearLayout.java -o -name TabPageIndicator.java \
            -o -name IconPageIndicator.java \) -delete
    else
        unpack_classes "$d" "$target/classes"
    fi
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/garverio.ap_"
# The app keeps its own garverio.app.Manifest (the custom permission); aapt's copy would clash.
rm -f "$target/generated-sources/r/garverio/app/Manifest.java"
