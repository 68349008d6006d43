#!/usr/bin/env bash
# Build step (run by pom.xml in generate-sources): unpacks each AAR that Maven copied, puts its
# classes.jar contents into target/classes, links src/main/res with the AARs' res/ through
# Debian's aapt into R.java (for every package the code imports R from) and into the resource
# package that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
framework_res=$1 aar_dir=$2 src_out=$3
target=$(pwd)/target
classes=$target/classes
mkdir -p "$classes/com/android/tools" "$src_out"

# The app's own packages that import R (one R, generated in each of them).
packages=com.jaltelio.QDReader:com.jaltelio.QDReader.framework.widget:com.jaltelio.QDReader.component
packages=$packages:com.jaltelio.QDReader.readerengine:com.jaltelio.QDReader.comic
packages=$packages:com.jaltelio.QDReader.framework.core:com.jaltelio.QDReader.framework.imageloader
packages=$packages:com.jaltelio.QDReader.framework.widget.dialog:com.jaltelio.QDReader.framework.widget.floattextview
packages=$packages:com.jaltelio.QDReader.autotracker:com.ixlefen.pay.widget.dialog:com.jaltelio.QDReader.GP

res_args=(-S src/main/res)
for aar in "$aar_dir"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -n "$dir/classes.jar" -d "$classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages=$packages:$pkg
  fi
done

[ -d src/main/assets ] && res_args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$framework_res" -J "$src_out" --extra-packages "$packages" \
  -F "$target/resources.ap_"

cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
PROPS
