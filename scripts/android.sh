#!/bin/bash
# Runs before the compilers: merges the classes of the AAR libraries (target/aar) into target/classes,
# runs Debian's aapt over the app's and the libraries' resources (R.java and the resource package that
# Robolectric reads), and gathers into target/sources the sources to compile: src/main/java, the
# stand-ins of stubs/java and R.
set -e
pkg=$1; t=target; src=$t/sources
mkdir -p $t/classes $t/r $t/rgen $t/test-classes/com/android/tools
res=(-S src/main/res); pk=()
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pk+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/rgen \
  --extra-packages "$(IFS=:; echo "${pk[*]}")" -F $t/resources.ap_
# R.java is copied only when it changed, so that an unchanged tree is not compiled again.
(cd $t/rgen && find . -name R.java) | while read -r f; do
  cmp -s "$t/rgen/$f" "$t/r/$f" || { mkdir -p "$(dirname "$t/r/$f")"; cp "$t/rgen/$f" "$t/r/$f"; }
done
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=$pkg
P
rm -rf $src; mkdir -p $src
cp -rp src/main/java/. stubs/java/. $t/r/. $src/
