#!/usr/bin/env bash
# Puts the AARs' classes where javac and surefire see them, then runs Debian's aapt to make R
# (for the app and for the library packages whose bytecode reads their own R) and the resource apk.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
unpack() { # aar-dir classes-dir res-list
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name="$(basename "$aar" .aar)"
        work="$target/aar-unpacked/$name"
        if [ ! -d "$work" ]; then
            mkdir -p "$work"
            unzip -q -o "$aar" -d "$work"
        fi
        for jar in "$work/classes.jar" "$work"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true; fi
        done
        # Only the support library's and CircleImageView's resources: the androidx ones that
        # firebase-messaging brings define the same attributes again.
        if [ -n "$3" ] && [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ] \
                && [[ "$name" == com.android.support* || "$name" == de.hdodenhof* ]]; then
            echo "-S $work/res" >> "$3"
        fi
    done
}
rm -f "$target/aar-res.txt"
unpack "$target/aars" "$target/classes" "$target/aar-res.txt"
unpack "$target/test-aars" "$target/test-aar-classes" ""
mkdir -p "$target/generated-sources/r"
packages=android.support.compat:android.support.constraint:android.support.coordinatorlayout:android.support.design:android.support.transition:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview:de.hdodenhof.circleimageview
if ! aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    -S "$base/src/main/res" $(cat "$target/aar-res.txt") --extra-packages "$packages"; then
    exit 1
fi
