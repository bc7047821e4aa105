#!/bin/bash
# Android build steps that Maven has no plugin for (called by exec-maven-plugin at generate-sources):
# 1) unpack every AAR that dependency:copy-dependencies put in <builddir>/aar-files (SmartRefreshLayout's are jetified first)
# 2) extract each AAR's classes.jar into <builddir>/classes, the compile and test class path
# 3) aapt: R.java for the app, its module packages and every AAR package with resources, plus resources.ap_ for Robolectric
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd); OUT=${2:-$BASE/target}
FW=/usr/share/android-framework-res/framework-res.apk
MODULES=cn.briletia.core:cn.briletia.gumpert.common:cn.briletia.gumpert.advertisment:cn.briletia.gumpert.umeng
mkdir -p "$OUT/aar" "$OUT/classes" "$OUT/generated-sources/r" "$OUT/aapt"
for f in "$OUT"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d="$OUT/aar/$n"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    case "$n" in
      refresh-*) # built against the old support library: rewrite to androidx
        java -cp "$OUT/jetifier/*" "$BASE/scripts/Jetify.java" "$f" "$OUT/aar/$n.jetified.aar"
        f="$OUT/aar/$n.jetified.aar" ;;
    esac
    (cd "$d" && jar xf "$f")
    [ -f "$d/classes.jar" ] && (cd "$OUT/classes" && jar xf "$d/classes.jar" && rm -rf META-INF/MANIFEST.MF)
    # aapt2-only syntax that aapt 1 rejects: <id name=..."/> and a format on an android: attr in a styleable
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
    # aapt 1 cannot resolve a forward @id/x reference inside one layout: make every such reference @+id/x
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    touch "$d/.done"
  fi
done
SARGS=(-S "$BASE/src/main/res")
PKGS=("$MODULES")
for d in "$OUT"/aar/*/; do
  [ -s "$d/R.txt" ] || continue
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] && SARGS+=(-S "$d/res")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version 21 --target-sdk-version 29 \
  -M "$BASE/src/main/AndroidManifest.xml" "${SARGS[@]}" -A "$BASE/src/main/assets" -I "$FW" \
  -J "$OUT/generated-sources/r" --extra-packages "$EXTRA" \
  -F "$OUT/aapt/resources.ap_"

# Robolectric without the Android Gradle plugin: where the binary resources and the manifest are
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$OUT/aapt/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
P
