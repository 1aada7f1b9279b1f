#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes go to
# target/classes (androidx.test ones to target/test-classes), their res/ to aapt; then aapt
# writes R for the app and for every AAR package that reads its own R, and the resource
# package target/familyapp.ap_ that Robolectric loads. The two H5 modules are zipped into the
# assets here too.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/aar-x $T/classes $T/test-classes $T/generated-sources/r $T/assets/zip
res_args=()
packages=()
for aar in $T/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  out=$T/classes
  case "$name" in androidx.test*) out=$T/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && { unzip -qo "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; }
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
# H5 modules: src/main/h5/<name>/ becomes assets/zip/<name>.zip, unzipping to <name>/index.html
rm -rf $T/assets && mkdir -p $T/assets
cp -r src/main/assets/. $T/assets/ 2>/dev/null || true
mkdir -p $T/assets/zip
for m in src/main/h5/*/; do
  [ -d "$m" ] || continue
  n=$(basename "$m")
  (cd src/main/h5 && zip -qr -X "../../../$T/assets/zip/$n.zip" "$n")
done
extra=""
if [ ${#packages[@]} -gt 0 ]; then extra=$(IFS=:; echo "${packages[*]}"); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A $T/assets -I $FRAMEWORK -J $T/generated-sources/r -F $T/familyapp.ap_ \
  ${extra:+--extra-packages $extra}
# Empty stand-ins for the native libraries MainApplication.loadLibs loads (stubs/native/empty.c)
if [ -f stubs/native/empty.c ]; then
  mkdir -p $T/native
  for n in live-openh264 QuCore-ThirdParty QuCore FaceAREngine AliFaceAREngine; do
    [ -f $T/native/lib$n.so ] || gcc -shared -fPIC -o $T/native/lib$n.so stubs/native/empty.c
  done
fi
# The first commit holds com.dorderia.familyapp.Manifest (the JPush permission) itself.
rm -f $T/generated-sources/r/com/dorderia/familyapp/Manifest.java
