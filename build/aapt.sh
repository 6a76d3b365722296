#!/bin/bash
# Makes R.java for the app and every AAR package, the resource apk Robolectric loads, and puts each AAR's classes
# (classes.jar and libs/*.jar) on the class path.
set -e
target=$1
mkdir -p "$target/classes" "$target/generated-sources/r"
res=(-S src/main/res) packages=(com.lorvilia)
[ -d stubs/res ] && res+=(-S stubs/res)
for file in "$target"/aars/*.aar; do
  aar="$target/aar/$(basename "$file" .aar)"
  mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    [ -f "$jar" ] || continue
    for dir in classes aar-classes; do unzip -qo "$jar" -x "META-INF/*" -d "$target/$dir" || [ $? -le 11 ]; done
  done
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
