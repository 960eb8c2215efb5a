#!/bin/bash
# Unpacks the AAR dependencies (jetified to AndroidX) into the class folders, then compiles and
# links the app's resources with theirs: R classes for every package and the resource package
# that Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
# Arguments: the jetifier class path, Debian's framework-res.apk.
set -euo pipefail
JETIFIER_CP="$1"
FRAMEWORK="$2"
T=target
rm -rf $T/jetified $T/res-flat $T/r
mkdir -p $T/jetified/compile $T/jetified/test $T/res-flat $T/r $T/classes $T/test-classes

pairs=()
for scope in compile test; do
  for f in $T/aar/$scope/*; do
    [ -e "$f" ] || continue
    pairs+=("$f" "$T/jetified/$scope/$(basename "$f")")
  done
done
java -cp "$JETIFIER_CP" tools/Jetify.java "${pairs[@]}"

links=()
packages=()
for scope in compile test; do
  out=$T/classes
  [ $scope = test ] && out=$T/test-classes
  for f in $T/jetified/$scope/*; do
    name=$(basename "$f")
    name=${name%.*}
    if [[ "$f" == *.jar ]]; then
      unzip -qo "$f" -d $out -x 'META-INF/*'
      continue
    fi
    dir=$T/jetified/$scope/$name
    unzip -qo "$f" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out -x 'META-INF/*'
    for lib in "$dir"/libs/*.jar; do
      [ -e "$lib" ] && unzip -qo "$lib" -d $out -x 'META-INF/*'
    done
    [ $scope = test ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o $T/res-flat/$name.zip
      links+=(-R $T/res-flat/$name.zip)
    fi
    if [ -s "$dir/R.txt" ]; then
      packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
    fi
  done
done

aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml -A src/main/assets \
  --stable-ids tools/stable-ids.txt --auto-add-overlay "${links[@]}" -R $T/res-flat/app.zip \
  --java $T/r --extra-packages "$extra" -o $T/dt96.ap_
javac -d $T/classes $(find $T/r -name R.java)
