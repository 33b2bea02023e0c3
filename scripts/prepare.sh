#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the classes of every AAR in target/aar-files on the class
# path (target/classes), makes R and the resource package (.ap_) that Robolectric loads with aapt,
# and builds the native-lib stand-in (stubs/native) for this machine.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/aar" "$target/native"

# Unpack each AAR once; drop the unpacked copies whose version is gone.
for dir in "$target"/aar/*/; do
    [ -d "$dir" ] && [ ! -f "$target/aar-files/$(basename "$dir").aar" ] && rm -rf "$dir"
done
res_dirs=() packages=()
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    out="$target/aar/$name"
    if [ ! -d "$out" ]; then
        mkdir -p "$out"
        unzip -q -o "$aar" -d "$out"
        # aapt v1 reads neither <id name=".."/> nor the API 31 attribute android:lStar.
        if [ -d "$out/res" ]; then
            find "$out/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i \
                -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
                -e '/<attr name="android:lStar"\s*\/>/d'
        fi
        for jar in "$out"/classes.jar "$out"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"
        done
    fi
    [ -d "$out/res" ] && res_dirs+=(-S "$out/res")
    if [ -s "$out/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
    fi
done

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A src/main/assets \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/app.ap_" \
    --extra-packages "$extra"
# AppCompat reads ColorStateListItem_android_lStar, which aapt v1 cannot make: give it lStar's index.
find "$target/generated-sources/r" -name R.java -print0 | xargs -0 sed -i \
    's#^\(\s*\)public static \(final \)\?int ColorStateListItem_lStar=\([0-9]*\);#&\n\1public static \2int ColorStateListItem_android_lStar=\3;#'

java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libnative-lib.so" stubs/native/native-lib.c
