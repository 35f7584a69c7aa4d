#!/usr/bin/env bash
# Compiles src/main/res with Debian's aapt2 and links the resource apk that Robolectric loads.
# Every resource keeps the id that R.java gives it: the stable-ids file is made from R.java,
# and R.java stays the compiled R.
set -euo pipefail
out="$1"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out"
awk '
  /static final class [a-z]+ *\{/ { type = $5 }
  match($0, /int [A-Za-z0-9_]+=0x7f[0-9a-f]+/) {
    split(substr($0, RSTART + 4, RLENGTH - 4), kv, "=")
    printf "com.braranex.dynoscan:%s/%s = %s\n", type, kv[1], kv[2]
  }' src/main/java/com/braranex/dynoscan/R.java > "$out/stable-ids.txt"
aapt2 compile --dir src/main/res -o "$out/res.zip"
aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml \
  --stable-ids "$out/stable-ids.txt" -o "$out/resources.apk" "$out/res.zip"
cp src/main/AndroidManifest.xml "$out/AndroidManifest.xml"
