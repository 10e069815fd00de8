#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in
# target/aar/{main,test}, puts their classes on the class path (target/classes, or
# target/test-classes for test-only AARs), and runs Debian's aapt over the app's and the AARs'
# resources, giving R for the app package and every AAR package, and target/resources.ap_.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # $1 = AAR folder, $2 = where its classes go
  local dir=$1 out=$2 aar
  aar=$(ls "$dir"/*.aar 2>/dev/null | head -n 1) || true
  [ -n "$aar" ] || return 0
  if [ ! -f "$dir/.unpacked" ]; then
    (cd "$dir" && unzip -qo "$(basename "$aar")")
    # aapt 1 does not read three AAPT2-only forms of newer AARs.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' \
        -e 's#<attr (name="android:[^"]+") format="[^"]*"#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.unpacked"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  return 0
}

main_dirs=()
for dir in "$target"/aar/main/*/; do
  dir=${dir%/}
  unpack "$dir" "$target/classes"
  main_dirs+=("$dir")
done
for dir in "$target"/aar/test/*/; do
  dir=${dir%/}
  [ -d "$target/aar/main/$(basename "$dir")" ] && continue
  unpack "$dir" "$target/test-classes"
done

res_args=() packages=()
for dir in "${main_dirs[@]}"; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" \
  --extra-packages "$extra"
