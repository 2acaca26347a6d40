#!/usr/bin/env bash
# Android build steps for a plain Maven build (no Gradle, no Android SDK).
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has
# copied the AAR dependencies to target/aars/main (compile/runtime) and target/aars/test.
#
#  1. installs Debian's aapt + android-framework-res when missing (apt-get),
#  2. explodes every AAR; its classes.jar (and libs/*.jar) are unpacked into
#     target/classes (main AARs) or target/test-classes (test-only AARs), so javac,
#     surefire and Robolectric see them,
#  3. runs aapt over src/main/res plus every main AAR's res/ -> R.java for the app
#     package and for each AAR package (--extra-packages), and a resources apk,
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources).
#
# usage: android-prepare.sh <basedir> <build-dir> <jar-tool> [app-package] [min-sdk] [target-sdk]
set -euo pipefail

BASEDIR=$(cd "${1:?basedir}" && pwd)
TARGET=${2:?build dir}
JAR=${3:-jar}
APP_PACKAGE=${4:-}
MIN_SDK=${5:-21}
TARGET_SDK=${6:-35}
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

SRC_MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
GEN=$TARGET/generated-sources/r
TEST_GEN=$TARGET/generated-test-resources/android
EXPLODED=$TARGET/aars/exploded
OUT=$TARGET/android
MANIFEST=$OUT/AndroidManifest.xml
APK=$OUT/resources.ap_

# ---- 1. tools -------------------------------------------------------------
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  SUDO=""
  [ "$(id -u)" -eq 0 ] || SUDO="sudo"
  echo "android-prepare: installing aapt android-framework-res with apt-get" >&2
  $SUDO apt-get update -q >/dev/null
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q aapt android-framework-res >/dev/null
fi

manifest_package() { # package="..." attribute of an AndroidManifest.xml
  sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1
}

# ---- manifest: what Gradle's manifest merger would do for the app's own manifest
mkdir -p "$OUT"
[ -n "$APP_PACKAGE" ] || APP_PACKAGE=$(manifest_package "$SRC_MANIFEST")
[ -n "$APP_PACKAGE" ] || { echo "android-prepare: no app package (argument 4 or manifest package=)" >&2; exit 1; }
sed "s/\${applicationId}/$APP_PACKAGE/g" "$SRC_MANIFEST" > "$MANIFEST"
if [ -z "$(manifest_package "$MANIFEST")" ]; then   # namespace-style manifest without package=
  sed -i "0,/<manifest\b/s//<manifest package=\"$APP_PACKAGE\"/" "$MANIFEST"
fi

# ---- 2. explode AARs ------------------------------------------------------
rm -rf "$EXPLODED"
mkdir -p "$EXPLODED" "$TARGET/classes" "$TARGET/test-classes"
RES_ARGS=()
EXTRA_PACKAGES=()
for scope in main test; do
  [ -d "$TARGET/aars/$scope" ] || continue
  if [ "$scope" = main ]; then CLASSES=$TARGET/classes; else CLASSES=$TARGET/test-classes; fi
  for aar in "$TARGET/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$EXPLODED/$scope/$name
    mkdir -p "$dir"
    (cd "$dir" && "$JAR" xf "$aar")
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] || continue
      (cd "$CLASSES" && "$JAR" xf "$j")
    done
    rm -f "$CLASSES/META-INF/MANIFEST.MF"
    # resources of main AARs go into the aapt link; R classes for their packages
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
      # AARs are built with aapt2, whose values XML may use <id name="x"/>;
      # Android-10 aapt only knows <item type="id" name="x"/>.
      # androidx.core >= 1.7.0 puts android:lStar (API 31) in styleable ColorStateListItem;
      # framework-res of API 29 lacks it, so declare a same-named local attr instead: the
      # R field ColorStateListItem_android_lStar keeps its name (the compat inflater then
      # falls back to app:lStar).
      find "$dir/res" -path '*/values*/*.xml' -type f -exec \
        sed -i -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
               -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
      RES_ARGS+=(-S "$dir/res")
      pkg=$(manifest_package "$dir/AndroidManifest.xml")
      [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && EXTRA_PACKAGES+=("$pkg")
    fi
  done
done

# ---- 3. aapt: R.java + resources apk ---------------------------------------
rm -rf "$GEN"
mkdir -p "$GEN"
ARGS=(package -f -m --auto-add-overlay
      -M "$MANIFEST" -I "$FRAMEWORK_RES"
      --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK"
      -J "$GEN" -F "$APK")
[ -d "$RES" ] && ARGS+=(-S "$RES")
ARGS+=("${RES_ARGS[@]}")
[ -d "$ASSETS" ] && ARGS+=(-A "$ASSETS")
if [ "${#EXTRA_PACKAGES[@]}" -gt 0 ]; then
  ARGS+=(--extra-packages "$(IFS=:; echo "${EXTRA_PACKAGES[*]}")")
fi
aapt "${ARGS[@]}"

# ---- 4. Robolectric build-system config -------------------------------------
mkdir -p "$TEST_GEN/com/android/tools"
cat > "$TEST_GEN/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
EOF
