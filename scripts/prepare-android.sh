#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project folder:
#   scripts/prepare-android.sh <target dir> <generated R dir>
# Unpacks the AARs that maven-dependency-plugin copied (target/aars: main, target/test-aars: test)
# into target/classes and target/test-classes, then compiles the resources with Debian's aapt
# into target/resources.ap_ and R classes for the app and every AAR package.
set -euo pipefail
target=$1
rdir=$2
work=$target/aar-unpacked
rm -rf "$work" "$rdir"
mkdir -p "$work" "$rdir" "$target/classes" "$target/test-classes" "$target/tmp"

res_args=()
packages=()
for kind in aars test-aars; do
  out=$target/classes
  [ "$kind" = test-aars ] && out=$target/test-classes
  for aar in "$target/$kind"/*.aar; do
    [ -f "$aar" ] || continue
    x=$work/$kind-$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ "$kind" = aars ] || continue
    if [ -d "$x/res" ]; then
      # This aapt refuses android: attrs re-declared with a format (constraintlayout does it).
      find "$x/res" -name 'values*.xml' -exec sed -i -E \
        -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' \
        -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
      res_args+=(-S "$x/res")
    fi
    if [ -s "$x/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
find "$target/classes" "$target/test-classes" -name module-info.class -delete

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" --extra-packages "$extra" \
  -F "$target/resources.ap_"
