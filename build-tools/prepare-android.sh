#!/usr/bin/env bash
# Prepares the Android parts of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AAR dependencies (classes into target/classes, resources rewritten for aapt v1),
# generates the R classes and the resource package with aapt, and writes Robolectric's test_config.properties.
# Argument: <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK_RES="$1"
T=target
mkdir -p "$T/aar" "$T/classes"

# 1. AARs: classes and jars on the class path, resources kept for aapt.
for aar in "$T"/aar-files/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  [ -d "$dir" ] && continue
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 can't read what aapt2 accepts: rewrite it.
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)">([^<]*)</id>#<item type="id" name="\1">\2</item>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  fi
done

# 2. R classes (same ids) for the app, its further R packages and every AAR with resources.
packages="com.dratavo.common_uses:com.dratavo.widget.overlay"
res_args=(-S src/main/res)
for dir in "$T"/aar/*/; do
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${asset_args[@]}" -J "$T/generated-sources/r" --extra-packages "$packages" -F "$T/resources.ap_"

# 3. Robolectric reads the manifest, the resource package and the R package from here.
config="$T/generated-test-resources/robolectric/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dratavo.editor2
EOF
