#!/bin/bash
# Unpacks the Android libraries listed in deps.txt (AAR classes.jar and libs, plain jars) into
# target/classes, builds the resource apk and every R class with Debian's aapt, and writes the
# test_config.properties through which Robolectric finds the app's manifest and resources.
set -euo pipefail
cd "$(dirname "$0")"
here=$PWD out=$PWD/target/classes lib=$PWD/target/lib aars=$PWD/target/aars gen=$PWD/target/gen
mkdir -p "$out" "$lib"
if [ ! -f "$lib/.done" ]; then
  {
    echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
    while IFS=: read -r g a v t; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done < deps.txt
    echo '</dependencies></project>'
  } > target/deps-pom.xml
  mvn -B -q -f target/deps-pom.xml dependency:copy-dependencies -DoutputDirectory="$lib"
  rm -rf "$aars"; mkdir -p "$aars"
  for f in "$lib"/*; do
    name=$(basename "${f%.*}") tmp=$lib/tmp
    rm -rf "$tmp"
    if [[ $f == *.aar ]]; then
      unzip -qo "$f" -d "$aars/$name"
      for j in "$aars/$name"/classes.jar "$aars/$name"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$tmp"; done
    else
      unzip -qo "$f" -d "$tmp"
    fi
    mkdir -p "$tmp/META-INF"
    for m in "$tmp"/META-INF/*.kotlin_module; do [ -f "$m" ] && mv "$m" "$tmp/META-INF/$name-$(basename "$m")"; done
    rm -f "$tmp"/META-INF/*.SF "$tmp"/META-INF/*.RSA "$tmp"/META-INF/*.DSA "$tmp"/module-info.class
    cp -r "$tmp"/. "$out"/
  done
  rm -rf "$lib/tmp"
  # aapt v1 reads neither <id name=".."/> nor android:lStar (newer than framework-res.apk).
  find "$aars" -path '*/res/values*' -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
    -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' {} +
  touch "$lib/.done"
fi
args=() pkgs=()
for d in "$aars"/*; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
rm -rf "$gen"; mkdir -p "$gen"
manifest=$(realpath ../src/main/AndroidManifest.xml)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" -I /usr/share/android-framework-res/framework-res.apk \
  -S ../src/main/res "${args[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F target/resources.apk
javac -nowarn -d "$out" $(find "$gen" -name '*.java')
mkdir -p "$out/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package_name=com.talleto.pdfscanner\n' \
  "$manifest" "$here/target/resources.apk" > "$out/com/android/tools/test_config.properties"
