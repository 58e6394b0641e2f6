#!/usr/bin/env bash
# Build helper, run by Maven before compiling (argument: the data binding tools' class path).
# Unpacks the AARs into target/classes, makes the binding classes' layouts, links the resources
# and R with aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target
pkg=com.zalravik.wallpapers
rm -rf "$t/aar" "$t/databinding" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/databinding/deps" "$t/generated-sources/r"
libres=() packages=() logs=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  unzip -qo "$aar" -d "$dir"
  out=$t/classes
  [[ $name == monitor-* ]] && out=$t/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ -d "$dir/data-binding" ] && cp "$dir"/data-binding/* "$t/databinding/deps/"
  [ -d "$dir/data-binding-base-class-log" ] && logs+=("$dir/data-binding-base-class-log")
  [[ $name == monitor-* ]] && continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ]; then
    # What aapt v1 rejects in the libraries' resources.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
      -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +
    case $name in
      material-*|appcompat-1*) libres=(-S "$dir/res" "${libres[@]}") ;;
      *) libres+=(-S "$dir/res") ;;
    esac
  fi
done
java -cp "$1" tools/DataBinding.java $pkg "$base/src/main/res" "$t/databinding" "${logs[@]}"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$t/databinding/res" "${libres[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$t/generated-sources/r" -F "$t/app.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=$pkg
PROPS
