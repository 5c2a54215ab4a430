#!/bin/bash
# Build step run by the pom: unpacks the AARs that Maven copied, puts their classes on the
# class path, and makes R (for the app and every library package) with Debian's aapt.
set -e
cd "$(dirname "$0")"
B=$1
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
stamp=$B/aapt.stamp
if [ -f "$stamp" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$B/aars" -newer "$stamp" 2>/dev/null)" ]; then
  exit 0
fi
mkdir -p "$B/classes" "$B/aar" "$B/generated-sources/r" "$B/test-classes/com/android/tools"
resargs=()
packages=()
for a in "$B"/aars/*.aar; do
  d=$B/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    if [ -d "$d/res" ]; then
      # aapt v1 rejects three idioms of AAPT2-built AARs
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name=("[^"]*")[[:space:]]*/>#<item type="id" name=\1/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
      find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
  [ -f "$d/classes.jar" ] && unzip -qn "$d/classes.jar" -d "$B/classes" 
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qn "$j" -d "$B/classes" ; done
  [ -d "$d/res" ] && resargs+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p src/main/assets
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
  -I "$FRAMEWORK" -A src/main/assets -J "$B/generated-sources/r" -F "$B/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=com.daltano.pe
PROPS
touch "$stamp"
