#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar
# (their classes into target/classes, their res/ for aapt), links src/main/res with Debian's aapt
# into R.java for the app and each AAR package and into a resource APK that Robolectric reads,
# and compiles the engine stand-in's native libraries from stubs/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/native"

res=() pkgs=()
for aar in "$T"/aar/*.aar; do
    dir="$T/aar-x/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
    [ -s "$dir/R.txt" ] || continue
    if [ -d "$dir/res" ]; then
        # this aapt rejects <id name="x"/>, which means <item type="id" name="x"/>
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
PROPS

if [ -d stubs/native ]; then
    jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
    for lib in RdBase RdVECore RdVECoreImpl; do
        gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" -o "$T/native/lib$lib.so" stubs/native/*.c -lm
    done
fi
