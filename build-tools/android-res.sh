#!/usr/bin/env bash
# Android resources + AAR handling for a Gradle-less Maven build.
# Called by exec-maven-plugin in phase generate-sources, after maven-dependency-plugin
# (copy-dependencies, phase initialize) has copied the AARs to target/aar/main (compile and
# runtime scope) and target/aar/test (test scope only).
#   1. unzips each AAR, puts its classes.jar (+ libs/*.jar) on the class path by unzipping it
#      into target/classes (main) or target/test-classes (test-only AARs);
#   2. runs Debian's aapt over src/main/res + every AAR's res/: R.java for the app package and,
#      via --extra-packages, for every AAR's package (AAR classes.jar carry no R classes), plus
#      the packaged binary resources target/resources.ap_ that Robolectric loads;
#   3. writes com/android/tools/test_config.properties (the keys Robolectric 4.18.1 reads).
# Usage: android-res.sh BASEDIR   (env: EXTRA_PACKAGES_APP=a.b:c.d)
set -euo pipefail
BASEDIR=$(cd "${1:-.}" && pwd)
T="$BASEDIR/target"
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
EXTRA_PACKAGES_APP=${EXTRA_PACKAGES_APP:-}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

# AAR res/ is written for aapt2; rewrite the aapt2-only forms that aapt (v1) rejects:
#   <id name="x"/>                                       -> <item type="id" name="x"/>
#   <attr format=".." name="android:x"/> in a styleable  -> <attr name="android:x"/>
#   "@id/x" referenced before its "@+id/x" (layouts etc.) -> "@+id/x"
fix_res_for_aapt1() {
  [ -d "$1" ] || return 0
  find "$1" -name '*.xml' -not -path '*/values*/*' -type f -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
  find "$1" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
}

# --- 1. AAR classes ----------------------------------------------------------------------
extract_aars() {   # $1 = folder of copied *.aar, $2 = class folder to fill
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  local aar d jar
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    d="${aar%.aar}"
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    fix_res_for_aapt1 "$d/res"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
  done
  rm -f "$2/module-info.class"   # would make javac treat the class folder as a named module
}
extract_aars "$T/aar/main" "$T/classes"
extract_aars "$T/aar/test" "$T/test-classes"

# --- 2. aapt -----------------------------------------------------------------------------
package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

APP_MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_PACKAGE=$(package_of "$APP_MANIFEST")
mkdir -p "$T/aapt"
# No manifest merger: resolve the Gradle placeholder(s) aapt does not know.
sed -e "s/\${applicationId}/$APP_PACKAGE/g" "$APP_MANIFEST" > "$T/aapt/AndroidManifest.xml"

RES_ARGS=(); PKGS=()
[ -d "$BASEDIR/src/main/res" ] && RES_ARGS+=(-S "$BASEDIR/src/main/res")          # app first: it wins
[ -d "$BASEDIR/stubs/res" ] && RES_ARGS+=(-S "$BASEDIR/stubs/res")
while read -r man; do
  d=$(dirname "$man"); p=$(package_of "$man")
  [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ] && PKGS+=("$p")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
done < <(find "$T/aar/main" -mindepth 2 -maxdepth 2 -name AndroidManifest.xml 2>/dev/null | sort)
EXTRA=$(printf '%s\n' "${PKGS[@]}" $(tr ':' ' ' <<<"$EXTRA_PACKAGES_APP") | sed '/^$/d' | sort -u | paste -sd: -)

INCLUDES=()
INCLUDES+=(-I "$FRAMEWORK_RES")

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
CMD=(aapt package -f -m --auto-add-overlay --no-version-vectors
     -M "$T/aapt/AndroidManifest.xml" "${INCLUDES[@]}"
     "${RES_ARGS[@]}"
     -J "$T/generated-sources/r" ${EXTRA:+--extra-packages "$EXTRA"}
     -F "$T/resources.ap_")
"${CMD[@]}" 2> >(grep -v -e 'entry count inconsistent' -e 'is beyond type entryCount' >&2)

# --- 3. Robolectric build-system config ---------------------------------------------------
# Robolectric 4.18.1 (DefaultManifestFactory) reads exactly these three keys.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/aapt/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
