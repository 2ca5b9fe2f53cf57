#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to $1/aar: their classes go on the class
# path, their res/ is linked with ours by Debian's aapt into R.java and the resource apk that
# Robolectric loads.
set -e
target=$1
mkdir -p "$target/classes/com/android/tools" "$target/generated-sources/r"
overlays=()
packages=
for aar in $(find "$target/aar" -name '*.aar'); do
    dir=${aar%.aar}
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$target/classes" && jar xf "$jar"); fi
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then overlays+=(-S "$dir/res"); fi
    packages+=${packages:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${overlays[@]}" \
    --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.apk"
# Robolectric reads the resources from the apk and registers the receivers from the manifest.
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$target/resources.apk" "$PWD/src/main/AndroidManifest.xml" \
    > "$target/classes/com/android/tools/test_config.properties"
