#!/usr/bin/env bash
# Compiles src/main/res with Debian's aapt2 into target/smokeout.ap_ (assets packed in), with every
# resource id pinned to its value in the committed R.java; fails when an id would differ.
# Usage: resources.sh <framework-res.apk> <target dir>
set -euo pipefail
framework=$1
target=$2
base=$(cd "$(dirname "$0")/.." && pwd)
rjava=$base/src/main/java/com/melroto/smokeout/R.java
out=$target/aapt
rm -rf "$out" && mkdir -p "$out/gen"

# "type/name 0x7f......" for every id in R.java, styleable left out
awk '/public static final class/ { type = $5 }
     type != "styleable" && /public static final int / {
         gsub(/;/, ""); printf "%s/%s 0x%08x\n", type, $5, $7 }' "$rjava" > "$out/rjava.txt"

aapt2 compile --dir "$base/src/main/res" -o "$out/compiled.zip"
link() {
    aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" -A "$base/src/main/assets" "$@" "$out/compiled.zip"
}
link -o "$out/first.ap_" --emit-ids "$out/emitted.txt"

# a stable id for each resource that res/ defines, taken from R.java (a style A.B is field A_B)
: > "$out/stable-ids.txt"
while read -r name _ _; do
    res=${name#*:}
    [ "${res%%/*}" = styleable ] && continue
    field=${res%%/*}/$(echo "${res#*/}" | tr '.' '_')
    id=$(awk -v f="$field" '$1 == f { print $2 }' "$out/rjava.txt")
    [ -n "$id" ] || { echo "resources.sh: $res is not in R.java" >&2; exit 1; }
    echo "$name = $id" >> "$out/stable-ids.txt"
done < "$out/emitted.txt"

link -o "$target/smokeout.ap_" --stable-ids "$out/stable-ids.txt" --java "$out/gen" \
     --output-text-symbols "$out/R.txt"

# every id that aapt2 gave must be the one in R.java
awk '$1 == "int" && $2 != "styleable" { printf "%s/%s %s\n", $2, $3, $4 }' "$out/R.txt" \
    | sort > "$out/given.txt"
missing=$(sort "$out/rjava.txt" | comm -13 - "$out/given.txt")
if [ -n "$missing" ]; then
    echo "resources.sh: ids that differ from R.java:" >&2
    echo "$missing" >&2
    exit 1
fi
echo "resources: $(wc -l < "$out/given.txt") ids match R.java"
