#!/usr/bin/env bash
# Compiles src/main/res with every AAR's res through Debian's aapt (run by Maven at generate-sources).
# Unpacks target/aars/*.aar, puts their classes into target/classes, makes the libraries' R classes
# in target/generated-sources/aapt and the resource package target/resources.ap_ that Robolectric loads.
# The app's own R stays the hand-written one: src/main/res/values/public.xml pins its numbers.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/aapt" "$t/aapt-ids"
mkdir -p "$t/aar" "$t/generated-sources/aapt" "$t/aapt-ids/values" "$t/classes"

res_args=() packages=()
for f in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$f" .aar)"
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes" -x 'META-INF/*'
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # what aapt 1 and the API 29 framework can't read
    rm -rf "$d"/res/*-v31
    find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name=("[^"]*")[[:space:]]*/>#<item type="id" name=\1/>#g' \
      -e 's#<id name=("[^"]*")>([^<]*)</id>#<item type="id" name=\1>\2</item>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<dimen name=("[^"]*")>([-0-9.]+%)</dimen>#<item type="dimen" name=\1>\2</item>#g'
    res_args+=(-S "$d/res")
  fi
done

# aapt 1 can't resolve a forward @id reference: declare every library id first
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$t"/aar/*/res | sort -u | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'
} > "$t/aapt-ids/values/ids.xml"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/aapt" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -S "$t/aapt-ids" -I "$framework" \
  --extra-packages "$extra" -F "$t/resources.ap_"
rm -f "$t/generated-sources/aapt/com/melsatra/comiccms/R.java"
