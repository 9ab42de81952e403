#!/usr/bin/env bash
# Makes the Android side of the build, as Gradle's Android plugin would: unpacks each aar
# (classes into target/classes, res and assets for aapt), makes R with Debian's aapt from
# src/main/res and the aars' res, and the resource apk that Robolectric loads.
# Usage: resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
manifest=$base/src/main/AndroidManifest.xml
work=$target/aar
classes=$target/classes
rdir=$target/generated-sources/r
assets=$target/assets
mkdir -p "$work" "$classes" "$rdir" "$assets"

res_args=(-S "$base/src/main/res")
packages=(com.galrelor.android.views)
androidx_res=()
androidx_packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  if [ ! -f "$dir/AndroidManifest.xml" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$assets/"
  # aapt 1 can't hold AndroidX res beside the support library's: their R is made apart
  if [[ $package == androidx.* ]]; then
    [ -d "$dir/res" ] && androidx_res+=(-S "$dir/res")
    androidx_packages+=("$package")
    continue
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  [ -n "$package" ] && packages+=("$package")
done

join() { local IFS=:; echo "$*"; }
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" -I "$framework" \
  "${res_args[@]}" -A "$assets" -J "$rdir" --extra-packages "$(join "${packages[@]}")" \
  -F "$target/resources.ap_"
if [ ${#androidx_packages[@]} -gt 0 ]; then
  mkdir -p "$target/androidx-r"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="androidx.r"/>' > "$target/androidx-r/AndroidManifest.xml"
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$target/androidx-r/AndroidManifest.xml" -I "$framework" \
    "${androidx_res[@]}" -J "$target/androidx-r" --extra-packages "$(join "${androidx_packages[@]}")"
  for p in "${androidx_packages[@]}"; do
    d=${p//./\/}
    mkdir -p "$rdir/$d" && cp "$target/androidx-r/$d/R.java" "$rdir/$d/R.java"
  done
fi

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=com.weldaza.classesatqueenslandballet
PROPS
