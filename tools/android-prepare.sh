#!/usr/bin/env bash
# Android "build" steps that Maven cannot do by itself. Run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin has copied the AARs to target/android/aar-{main,test}.
#   1. unpack each AAR; its classes.jar (+ libs/*.jar) goes into target/classes (test AARs: target/test-classes)
#   2. aapt: app res + every AAR res -> R.java for the app package and every library package,
#      plus a binary resource apk (target/android/resources.ap_) for Robolectric
#   3. write com/android/tools/test_config.properties (Robolectric's build-system hook) into target/test-classes
set -euo pipefail

BASEDIR=${BASEDIR:-$(cd "$(dirname "$0")/.." && pwd)}
TARGET=${TARGET:-$BASEDIR/target}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# AARs (file names groupId.artifactId-version, shell glob) whose res must NOT be merged: androidx.core 1.0.0
# redefines support-compat 28's attrs (fontStyle, fontProviderFetchStrategy, ...) with another format and
# aapt aborts; only its classes are needed (permissions.dispatcher.PermissionUtils -> PermissionChecker).
CLASSES_ONLY_AARS=${CLASSES_ONLY_AARS:-androidx.*}

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
ANDROID=$TARGET/android
GEN=$TARGET/generated-sources/aapt
CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes
APK=$ANDROID/resources.ap_

command -v "$AAPT" >/dev/null 2>&1 || { echo "android-prepare: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

# extract ZIP $1 into dir $2 (unzip if present, else the JDK's jar tool); $3=classes: leave out META-INF
extract() {
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then
    if [ "${3:-}" = classes ]; then
      # exit 11 (+ a "caution" line) just means the jar has no META-INF
      unzip -qqo "$1" -x 'META-INF/*' -d "$2" 2> >(grep -v 'excluded filename not matched' >&2) || [ $? -eq 11 ]
    else
      unzip -qo "$1" -d "$2"
    fi
  else
    local tmp abs; tmp=$(mktemp -d); abs=$(cd "$(dirname "$1")" && pwd)/$(basename "$1")
    (cd "$tmp" && jar xf "$abs")
    [ "${3:-}" = classes ] && rm -rf "$tmp/META-INF"
    cp -R "$tmp/." "$2/" && rm -rf "$tmp"
  fi
}

manifest_package() {
  sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1
}

res_args=(-S "$APP_RES")
asset_args=()
[ -d "$APP_ASSETS" ] && asset_args+=(-A "$APP_ASSETS")
extra_pkgs=()
app_pkg=$(manifest_package "$MANIFEST")

rm -rf "$ANDROID/exploded" "$GEN"
mkdir -p "$ANDROID/exploded" "$GEN" "$CLASSES" "$TEST_CLASSES"

for scope in main test; do
  dest=$CLASSES; [ "$scope" = test ] && dest=$TEST_CLASSES
  shopt -s nullglob
  for aar in "$ANDROID/aar-$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    # aar-test holds every AAR (includeScope=test); only test-only ones (androidx.test:monitor, ...) go on
    [ "$scope" = test ] && [ -f "$ANDROID/aar-main/$name.aar" ] && continue
    dir=$ANDROID/exploded/$name
    extract "$aar" "$dir"
    [ -f "$dir/classes.jar" ] && extract "$dir/classes.jar" "$dest" classes
    for jar in "$dir"/libs/*.jar; do extract "$jar" "$dest" classes; done
    if [ "$scope" = test ]; then echo "android-prepare: test-only AAR, classes -> test-classes: $name"; fi
    if [ "$scope" = main ]; then
      pkg=$(manifest_package "$dir/AndroidManifest.xml")
      # a library whose code uses R needs its own R class: it has a non-empty R.txt
      if [ -s "$dir/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ]; then
        extra_pkgs+=("$pkg")
      fi
      # shellcheck disable=SC2254
      case $name in $CLASSES_ONLY_AARS) echo "android-prepare: classes only (res not merged): $name"; continue ;; esac
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
      fi
      [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
    fi
  done
  shopt -u nullglob
done

extra=$(printf '%s\n' "${extra_pkgs[@]}" | sort -u | paste -sd: -)
echo "android-prepare: aapt over $(( ${#res_args[@]} / 2 )) res dirs; extra packages: $extra"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  ${extra:+--extra-packages "$extra"} \
  -F "$APK"

# a generated class that the sources already hold (the app's Manifest) is not compiled twice
(cd "$GEN" && find . -name '*.java' | while read -r f; do
  if [ -f "$BASEDIR/src/main/java/$f" ]; then rm -f "$GEN/$f"; fi; done)

# Robolectric (4.x) reads this from the test class path when present: merged manifest + binary resource apk
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$app_pkg
EOF
echo "android-prepare: done ($(find "$GEN" -name R.java | wc -l) R.java files, $(du -h "$APK" | cut -f1) resource apk)"
