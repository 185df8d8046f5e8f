#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar/<main|test> and puts their classes on the
# class path (target/classes or target/test-classes). For "main" it then runs Debian's aapt over
# the app's resources and every AAR's, making R.java for the app and the libraries and the
# resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
kind=$1
target=$PWD/target
classes=$target/classes
[ "$kind" = test ] && classes=$target/test-classes
mkdir -p "$classes"
resdirs=()
for aar in $(cd "$target/aar/$kind" && find . -name '*.aar' | sort); do
    # One folder per AAR named by its repository path, so artifacts sharing a name stay apart.
    dir=$target/aar/unpacked/$(echo "${aar#./}" | tr / _)
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$target/aar/$kind/$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$classes" && jar xf "$dir/classes.jar"); fi
    if [ -d "$dir/res" ]; then resdirs+=(-S "$dir/res"); fi
done
[ "$kind" = main ] || exit 0

mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/aapt" -F "$target/resources.ap_" \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview:android.support.compat:android.support.coordinatorlayout:android.support.transition:com.malinskiy.superrecyclerview

# Robolectric reads the app's manifest and resource APK from this file on the test class path.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.gardavo.fullterm
PROPS
