#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources) after it copied the resolved AARs into target/aar: puts their
# classes into target/classes, compiles the app's and their resources with Debian's aapt into
# target/app.apk (what Robolectric loads) and compiles the libraries' R classes into target/classes.
# The app's own R is the hand-written src/main/java/com/example/Bigobet899/R.java.
set -euo pipefail
cd target
rm -rf gen && mkdir -p gen classes
res=() pkgs=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d classes -x 'META-INF/MANIFEST.MF'
  done
  if [ -d "$dir/res" ]; then
    # Debian's aapt v1 reads no <id> tag in a library's values and knows no android:lStar (API 31).
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' -e 's/android:lStar/lStar/g' {} +
    res+=(-S "$dir/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  -J gen -F app.apk --custom-package androidx.core --extra-packages "$extra"
javac -nowarn -d classes $(find gen -name R.java)
