#!/bin/bash
# Runs before compilation (exec-maven-plugin, generate-sources), from the project directory.
# $1 = ${project.build.directory}; $1/aars.txt lists every AAR dependency's path,
#      ':'-separated (maven-dependency-plugin build-classpath, initialize phase).
# $2 = the framework resources aapt links against (-I).
#  1. unzips each AAR to $1/aars/<name>/ and its classes.jar (and libs/*.jar) into
#     $1/classes, so that kotlinc, javac and surefire see the AAR classes;
#  2. runs Debian's aapt once over the app's res/ and every AAR's res/, writing R.java for
#     the app package and for every AAR's package (--extra-packages), and the compiled
#     resources ($1/resources.ap_) that Robolectric loads (test_config.properties).
set -euo pipefail
target=$1
framework=$2
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  echo "needs Debian's aapt and $framework: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
rm -rf "$target/aars" "$target/generated-sources/r"
mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r"

res_args=()
packages=()
mapfile -t aars < <(tr : '\n' < "$target/aars.txt")
for aar in "${aars[@]}"; do
  dir=$target/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
  done
  if [ -d "$dir/res" ]; then
    # aapt2 accepts <id name="x"/> in values files (lifecycle >= 2.3, savedstate >= 1.1,
    # activity 1.6 ship it); aapt (v1) wants <item type="id" name="x"/>.
    sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' "$dir"/res/values*/*.xml 2>/dev/null || true
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  -I "$framework" -0 bin \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" \
  --extra-packages "$extra"
