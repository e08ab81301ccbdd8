#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the classes of the AARs in $1 (the support libraries
# into target/classes, Robolectric's androidx ones into target/test-classes) and makes the R
# classes of the app and of every support library into $2 with Debian's aapt, packing the
# resources, manifest and assets into target/app-resources.apk for Robolectric.
set -e
aars=$1; r_dir=$2
mkdir -p target/classes target/test-classes "$r_dir"
res=(); packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}; classes=target/classes
    case ${aar##*/} in androidx.*) classes=target/test-classes;; esac
    rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    if [ $classes = target/classes ]; then
        if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$r_dir" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/app-resources.apk
