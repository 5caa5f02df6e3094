#!/bin/bash
# Prepares AndroidX AARs for a plain-Maven build (no Android SDK) and compiles resources with aapt1.
#   $1 = project.basedir   $2 = project.build.directory   $3 = app package   [$4 = framework-res.apk]
#   [$5 = other packages the code imports R from, colon-separated: each gets the app's R]
# Input : target/android/aars.txt  (path list of every AAR, in Maven's dependency order,
#                                   written by maven-dependency-plugin:build-classpath)
# Output: target/classes/**               contents of every AAR's classes.jar (+ libs/*.jar), laid anew
#                                         on each build from target/android/aar-classes, so that no
#                                         class of a source since left out stays behind
#         target/generated-sources/r/**   R.java for the app package + one R.java per library package
#         target/android/resources.ap_    compiled resources (resources.arsc + binary manifest + res/)
#         target/android/AndroidManifest.xml (copy of the app manifest, for Robolectric)
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3
FW=${4:-/usr/share/android-framework-res/framework-res.apk}
EXTRA=${5:-}
AND=$OUT/android; X=$AND/aar; GEN=$OUT/generated-sources/r; CLS=$AND/aar-classes
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }
mkdir -p "$AND"
if [[ "$FW" == *.jar ]]; then
  # an android-all jar (<= 14; 15's resources.arsc uses compact entries aapt1 can't read):
  # repackage its resources.arsc + binary manifest as an apk aapt1 can -I
  if [ ! -f "$AND/framework-res.apk" ] || [ "$FW" -nt "$AND/framework-res.apk" ]; then
    rm -rf "$AND/fw" && mkdir -p "$AND/fw" && unzip -q -o "$FW" resources.arsc AndroidManifest.xml -d "$AND/fw"
    rm -f "$AND/framework-res.apk"
    (cd "$AND/fw" && jar --create --no-compress --no-manifest --file "$AND/framework-res.apk" resources.arsc AndroidManifest.xml)
  fi
  FW=$AND/framework-res.apk
fi

STAMP=$AND/.stamp
if [ -f "$STAMP" ] && [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/assets" "$BASE/src/main/AndroidManifest.xml" "$AND/aars.txt" "$BASE/pom.xml" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  rm -rf "$OUT/classes"; cp -al "$CLS" "$OUT/classes"
  echo "android-res: up to date"; exit 0
fi
rm -rf "$X" "$GEN" "$CLS" "$AND/resources.ap_" "$AND/R.txt"; mkdir -p "$X" "$GEN" "$CLS"

S=(); P=()
IFS=":" read -r -a AARS < "$AND/aars.txt" || true
for f in "${AARS[@]}"; do
  [ -n "$f" ] || continue
  n=$(basename "$f" .aar); d=$X/$n; mkdir -p "$d"
  unzip -q -o "$f" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$CLS"
  done
  if [ -d "$d/res" ]; then
    # aapt1 does not know <id name=".."/>, refuses format= on android: attrs inside declare-styleable,
    # refuses a fraction (30%) in <dimen> (material >= 1.6), and resolves @id/ forward references
    # only if they are declared first.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="([^"]*)">([-0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    S+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    lp=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    P+=("$lp:$d/R.txt")
  fi
done

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${S[@]}" \
  $([ -d "$BASE/src/main/assets" ] && echo -A "$BASE/src/main/assets") \
  -I "$FW" -J "$GEN" --output-text-symbols "$AND" -F "$AND/resources.ap_" \
  ${EXTRA:+--extra-packages "$EXTRA"}
cp "$BASE/src/main/AndroidManifest.xml" "$AND/AndroidManifest.xml"

# One R class per library package, holding only the symbols in that library's R.txt,
# with the ids aapt gave the app (what the Android Gradle plugin does for non-namespaced libraries).
for e in "${P[@]}"; do
  lp=${e%%:*}; rt=${e#*:}
  [ "$lp" = "$PKG" ] && continue
  [[ ":$EXTRA:" == *":$lp:"* ]] && continue
  dir=$GEN/$(echo "$lp" | tr . /); mkdir -p "$dir"
  awk -v pkg="$lp" '
    FNR==NR { key=$2" "$3; v=$4; for(i=5;i<=NF;i++) v=v" "$i; val[key]=v; kind[key]=$1; next }
    { key=$2" "$3; if (key in val && !(key in seen)) { seen[key]=1; t[$2]=t[$2] "    public static final " kind[key] " " $3 " = " val[key] ";\n" } }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (ty in t) print "  public static final class " ty " {\n" t[ty] "  }"
      print "}"
    }' "$AND/R.txt" "$rt" | sed -E 's/= \{ ?(.*) ?\};/= { \1 };/' > "$dir/R.java"
done
rm -rf "$OUT/classes"; cp -al "$CLS" "$OUT/classes"
touch "$STAMP"
echo "android-res: ${#AARS[@]} AARs, $((${#S[@]}/2)) res dirs, ${#P[@]} library R classes"
