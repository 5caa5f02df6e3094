#!/bin/bash
# Stages the sources the build compiles: every file of src/main/java and stubs/main/java, less the
# paths listed in left-out.txt (one path a line, relative to the project root) and less the pieces
# X.2.java / X.2.kt (their members belong to X). Files are symlinked into target/staged/main.
#   $1 = project.basedir   $2 = project.build.directory
set -euo pipefail
BASE=$1; OUT=$2; DEST=$OUT/staged/main
rm -rf "$DEST" "$OUT/kotlin-classes"; mkdir -p "$DEST"
cd "$BASE"
{ find src/main/java stubs/main/java -type f \( -name '*.java' -o -name '*.kt' \) 2>/dev/null || true; } \
  | grep -vE '\.[0-9]+\.(java|kt)$' | sort > "$OUT/staged/all.txt"
grep -vE '^[[:space:]]*(#|$)' left-out.txt 2>/dev/null | sort -u > "$OUT/staged/left-out.txt" || true
comm -23 "$OUT/staged/all.txt" "$OUT/staged/left-out.txt" > "$OUT/staged/compiled.txt"
while read -r f; do
  rel=${f#src/main/java/}; rel=${rel#stubs/main/java/}
  mkdir -p "$DEST/$(dirname "$rel")"
  ln -s "$BASE/$f" "$DEST/$rel"
done < "$OUT/staged/compiled.txt"
echo "stage-sources: $(wc -l < "$OUT/staged/compiled.txt") of $(wc -l < "$OUT/staged/all.txt") sources staged"
