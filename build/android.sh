#!/bin/bash
# Android build steps Maven has no plugin for: puts the AARs' classes on the class path,
# makes R (and ButterKnife's R2) with Debian's aapt, and builds the JNI stand-in library.
# Called by exec-maven-plugin in generate-sources with the JDK's home as $1.
set -euo pipefail
cd "$(dirname "$0")/.."
JAVA_HOME_DIR="$1"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/native

# Served classes that a stand-in in stubs/ replaces stay off the class path.
REPLACED="com/alibaba/android/arouter/utils/ClassUtils.class"
# 1. AARs: unpack, classes into target/classes, resources rewritten for aapt v1.
RES_ARGS=()
PKGS="com.talvetra.base:com.talvetra.lib_im:com.bbsdk.custom:com.bbsdk.net"
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*' $REPLACED
        done
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' \
                -e 's#<attr name="android:lStar"[[:space:]]*/>##g' \
                -e 's#[[:space:]]android:lStar="[^"]*"##g'
        fi
        touch "$dir/.done"
    fi
    # The support library is there only for ARouter's ActivityCompat calls; its resources would
    # clash with AndroidX core's, so they stay out.
    case "$name" in support-compat-*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
    fi
    if [ -f "$dir/AndroidManifest.xml" ]; then
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
    fi
done

# 2. R for the app and every package, and the resource APK Robolectric loads.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${RES_ARGS[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/resources.ap_
for r in $(find $T/generated-sources/r -name R.java); do
    if grep -q 'ColorStateListItem_lStar' "$r" && ! grep -q 'ColorStateListItem_android_lStar' "$r"; then
        v=$(grep -o 'ColorStateListItem_lStar *= *[0-9]*' "$r" | grep -o '[0-9]*$')
        sed -i "s#public static final int ColorStateListItem_lStar#public static final int ColorStateListItem_android_lStar=$v;\n        public static final int ColorStateListItem_lStar#" "$r"
    fi
done
for p in com/talvetra/base com/talvetra/lib_im; do
    sed -e 's/public final class R /public final class R2 /' $T/generated-sources/r/$p/R.java > $T/generated-sources/r/$p/R2.java
done

# 3. The JNI stand-in for LibEncrypt's native library.
gcc -shared -fPIC -O2 -I"$JAVA_HOME_DIR/include" -I"$JAVA_HOME_DIR/include/linux" \
    -o $T/native/libencrypt-key.so stubs/jni/encrypt-key.c
