#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes in
# target/classes (on the compile and test class paths) and runs aapt over src/main/res and
# every AAR's res: R classes to target/generated-sources/r, resources to target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
framework="$1"
target=target
rm -rf $target/aar $target/generated-sources/r
mkdir -p $target/aar $target/classes $target/generated-sources/r
resdirs=()
packages=()
for aar in $target/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $target/classes
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resdirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
    -I "$framework" \
    --custom-package nl.selvalia.elcid --extra-packages "$extra" \
    -J $target/generated-sources/r -F $target/resources.ap_
