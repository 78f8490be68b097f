#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs copied into target/aar/{main,test}, puts their
# classes on the class paths, and links the app's resources with theirs through Debian's aapt into
# the R classes (target/generated-sources/r) and target/resources.ap_ that Robolectric reads.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res=()
pkgs=()
for scope in main test; do
    out=$T/classes
    [ $scope = test ] && out=$T/test-classes
    for aar in $T/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        [ $scope = test ] && [ -e "$T/aar/main/$(basename "$aar")" ] && continue
        dir=${aar%.aar}
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d $out
        done
        if [ $scope = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            # Two AAPT2-only forms that aapt v1 does not read.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
                's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
                 s#<id name="([^"]*)"\s*>(.*?)</id>#<item type="id" name="$1">$2</item>#g;
                 s#<attr format="[^"]*" name="android:#<attr name="android:#g;
                 s#(<attr name="android:[^"]*") format="[^"]*"#$1#g' {} +
            res+=(-S "$dir/res")
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            case $pkg in
                androidx.cardview | androidx.lifecycle.process) ;;
                *) pkgs+=("$pkg") ;;
            esac
        fi
    done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" --custom-package com.lanrotra --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.ap_
