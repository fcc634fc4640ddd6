#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): puts the AARs' classes on the class paths, builds the resource table
# with Debian's aapt v1 (target/resources.ap_) and the libraries' R classes, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar/x" "$T/gen"
mkdir -p "$T/aar/x" "$T/gen" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=()
for scope in main test; do
  out=$T/classes; [ $scope = main ] || out=$T/test-classes
  for aar in "$T/aar/$scope"/*.aar; do
    d=$T/aar/x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"; done
    [ $scope = main ] && [ -d "$d/res" ] || continue
    # aapt v1 knows API 29's framework: older id syntax, no newer attributes, no -v31 files on newer resources.
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' \
      -e '/name="android:(lStar|clipToOutline)"/d' -e 's/android:(lStar|clipToOutline)="[^"]*"//g' {} +
    grep -rlE 'system_accent|system_app_widget_background_radius' "$d/res" --include='*.xml' \
      | grep -- '-v31' | xargs -r rm -f || true
    res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  done
done
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" -J "$T/gen" -m \
  --custom-package aapt.unused --extra-packages "$(IFS=:; echo "${pkgs[*]}")" --non-constant-id
# The app's own R is the checked-in src/main/java/com/synolor/eisenhower/R.java, whose ids res/values/public.xml pins.
rm -rf "$T/gen/aapt"
javac -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.synolor.eisenhower
EOF
