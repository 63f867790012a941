#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, resources for aapt) and runs Debian's
# aapt to make R and the resource package that Robolectric loads. Called by the pom.
set -e
cd "$1"
T=target
mkdir -p $T/classes $T/test-classes $T/aar-x $T/generated-sources/r
res=() pkgs=()
for scope in main test; do
    for aar in $T/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir=$T/aar-x/$name
        if [ "$scope" = test ] && [ -e "$T/aar/main/$name.aar" ]; then continue; fi
        out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                if [ -e "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d $out || [ $? -eq 11 ]; fi
            done
        fi
        [ "$scope" = main ] || continue
        [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
        p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        [ -n "$p" ] && pkgs+=("$p")
    done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" "${assets[@]}" \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
