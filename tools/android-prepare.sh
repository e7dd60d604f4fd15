#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project's base directory.
# Inputs:  $TARGET/aar/main-aars.txt, $TARGET/aar/test-aars.txt  (':'-separated AAR paths, class-path order,
#          written by maven-dependency-plugin:build-classpath in the initialize phase)
# (Robolectric 4.18.1 reads only android_merged_manifest, android_resource_apk, android_custom_package from
#  test_config.properties; assets therefore go into the resource apk with -A.)
# Outputs: AAR classes.jar (+ libs/*.jar) unpacked into $TARGET/classes (test-only AARs: $TARGET/test-classes)
#          $TARGET/resources.ap_                       resource apk (resources.arsc + compiled xml) for Robolectric
#          $TARGET/generated-sources/aapt/**/R.java    R classes for every library package (same IDs as the arsc)
#          $TARGET/aapt-app-R/R.java                   aapt's R for the app package, for reference only (not compiled)
#          $TARGET/test-classes/com/android/tools/test_config.properties   tells Robolectric where all this is
set -euo pipefail

AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
TARGET=${TARGET:-target}
APP_PACKAGE=${APP_PACKAGE:?APP_PACKAGE not set}
R_EXTRA_PACKAGES=${R_EXTRA_PACKAGES:-}
MANIFEST=src/main/AndroidManifest.xml
BASE=$(pwd)

command -v "$AAPT" >/dev/null || { echo "android-prepare: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

AARDIR=$TARGET/aar
# Up to date? (same AAR lists, res/manifest files, settings and script as last time, outputs present)
sig=$( { cat "$AARDIR/main-aars.txt" "$AARDIR/test-aars.txt" 2>/dev/null
         echo "$AAPT $FRAMEWORK_RES $APP_PACKAGE $R_EXTRA_PACKAGES"; cat "$0"
         { find src/main/res src/main/assets "$MANIFEST" -type f -printf '%p %T@ %s\n' 2>/dev/null || true; } | sort; } | sha1sum)
if [ "$(cat "$AARDIR/inputs.sha1" 2>/dev/null)" = "$sig" ] && [ -f "$TARGET/resources.ap_" ] \
   && [ -f "$TARGET/test-classes/com/android/tools/test_config.properties" ] && [ -d "$TARGET/generated-sources/aapt" ]; then
  exit 0
fi
rm -f "$AARDIR/inputs.sha1"
rm -rf "$AARDIR/x" "$TARGET/generated-sources/aapt" "$TARGET/aapt-app-R"
mkdir -p "$AARDIR/x" "$TARGET/classes" "$TARGET/test-classes/com/android/tools" "$TARGET/generated-sources/aapt" "$TARGET/aapt-app-R"
TARGET_ABS=$(cd "$TARGET" && pwd)

res_args=()
asset_args=()
packages=()
[ -d src/main/res ] && res_args+=(-S src/main/res)   # first -S wins: app before libraries
[ -d src/main/assets ] && asset_args+=(-A src/main/assets)

unpack() {  # $1 = list file, $2 = class output dir
  local list=$1 classes=$2 n=0 aar dir pkg
  [ -s "$list" ] || return 0
  IFS=':' read -r -a aars < <(tr -d '\n' < "$list") || true  # no trailing newline: read returns 1
  for aar in "${aars[@]}"; do
    n=$((n + 1))
    dir=$AARDIR/x/$(basename "$list" .txt)-$(printf %03d $n)-$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$classes"; done
    [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
    # the support 28 AARs are there for their classes; their resources are the androidx ones again
    case "$aar" in */com/android/support/*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
}
unpack "$AARDIR/main-aars.txt" "$TARGET/classes"
unpack "$AARDIR/test-aars.txt" "$TARGET/test-classes"

for p in ${R_EXTRA_PACKAGES//[:,]/ }; do packages+=("$p"); done
extra=$(printf '%s\n' "${packages[@]}" | grep -vx "$APP_PACKAGE" | sort -u | paste -sd: -)

cmd=("$AAPT" package -f -m --auto-add-overlay --no-version-vectors
     -M "$MANIFEST" "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"} -I "$FRAMEWORK_RES"
     -J "$TARGET/generated-sources/aapt" -F "$TARGET/resources.ap_")
[ -n "$extra" ] && cmd+=(--extra-packages "$extra")
printf '%q ' "${cmd[@]}" > "$AARDIR/aapt-command.txt"
"${cmd[@]}"

# The app compiles its own hand-written R (fixed IDs); keep aapt's only for reference.
app_r=$TARGET/generated-sources/aapt/${APP_PACKAGE//.//}/R.java
mv "$app_r" "$TARGET/aapt-app-R/R.java"

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/$MANIFEST
android_resource_apk=$TARGET_ABS/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
echo "$sig" > "$AARDIR/inputs.sha1"
echo "android-prepare: $((${#res_args[@]} / 2)) res dirs, R packages: $extra"
