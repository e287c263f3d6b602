#!/usr/bin/env bash
# Runs inside the Maven build (generate-sources): unpacks the AARs that Maven copied to <target>/aar-files, puts
# their classes on the class paths, makes R and the resources apk with Debian's aapt, and writes the
# test_config.properties through which Robolectric finds them.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
out=$1
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aars" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=(-S "$top/src/main/res")
packages=()
# unpack AAR CLASS_FOLDER: unzips the AAR once, then its classes into the folder
unpack() {
  local dir="$out/aars/$(basename "$1" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
  fi
  # unzip exits 11 for a classes.jar that holds nothing but META-INF
  [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
}
for aar in "$out"/aar-files/*.aar; do
  unpack "$aar" "$out/classes"
  dir="$out/aars/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# AARs whose classes alone are needed (androidx.core for play-services-base): no resources, no R.
for aar in "$out"/aar-class-files/*.aar; do
  unpack "$aar" "$out/classes"
done
# Robolectric's own AARs (androidx.test:monitor): their classes go to the tests' class path alone.
for aar in "$out"/aar-test-files/*.aar; do
  unpack "$aar" "$out/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=au.com.zaldanor.radps
PROPS
