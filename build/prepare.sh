#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources:
#  1. stages src/main/java less the files that README.md lists as not in the build (each path in
#     backquotes between its excluded-start and excluded-end marks) into target/staged/main;
#  2. unpacks the AAR libraries that copy-dependencies put in target/aar, their classes into
#     target/classes (main) or target/test-classes (test only);
#  3. links the app's resources, the widget library's (src/main/res-widgetslib) and the AARs' with
#     Debian's aapt into R classes and target/aapt/resources.ap_, and writes Robolectric's
#     test_config.properties.
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
cd "$base"

# 1. staged sources
stage="$target/staged/main"
rm -rf "$stage"; mkdir -p "$stage"
sed -n '/<!-- excluded-start -->/,/<!-- excluded-end -->/p' README.md | grep -oE '`[^`]+\.(java|kt)`' | tr -d '`' | sort -u > "$target/excluded.list" || true
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > "$target/sources.list"
grep -vxFf "$target/excluded.list" "$target/sources.list" > "$target/included.list" || true
while read -r f; do
  mkdir -p "$stage/$(dirname "$f")"
  ln -s "$base/src/main/java/$f" "$stage/$f"
done < "$target/included.list"

# 2. AAR classes
unpack() { # dir of .aar files, classes output dir, skip list
  local dir=$1 out=$2
  mkdir -p "$out"
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    local name; name=$(basename "$aar" .aar)
    if [ -n "${3:-}" ] && [ -e "$3/$name.aar" ]; then continue; fi
    local x="$dir/$name"
    rm -rf "$x"; mkdir -p "$x"; unzip -qo "$aar" -d "$x"
    for jar in "$x/classes.jar" "$x"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -qo "$jar" -d "$out" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || [ $? -eq 11 ]
    done
  done
  rm -rf "$out/META-INF/versions" "$out/module-info.class"
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes" "$target/aar/main"

# aapt v1 reads no aapt2 syntax: rewrite the unpacked copies
libres=()
for res in "$target"/aar/main/*/res; do
  [ -d "$res" ] || continue
  find "$res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
  find "$res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
  libres+=(-S "$res")
done

# 3. resources
gen="$target/generated-sources/aapt"
rm -rf "$gen" "$target/aapt"; mkdir -p "$gen" "$target/aapt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res -S src/main/res-widgetslib "${libres[@]}" \
  -I "$framework" -J "$gen" --output-text-symbols "$target/aapt" -F "$target/aapt/resources.ap_"

# the widget library com.transsion.widgetslib keeps its resources in src/main/res-widgetslib (they
# name only their own and the framework's): linked alone, they give its R.txt, read like an AAR's
wl="$target/widgetslib"
rm -rf "$wl"; mkdir -p "$wl"
echo '<manifest package="com.transsion.widgetslib"/>' > "$wl/AndroidManifest.xml"
aapt package -f -M "$wl/AndroidManifest.xml" -S src/main/res-widgetslib -I "$framework" -J "$wl" --output-text-symbols "$wl"

# one R class a library, with that library's symbols only, valued from the app's R.txt;
# a library whose R class the tree already holds keeps that one
for x in "$target"/aar/main/*/ "$wl/"; do
  [ -s "$x/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] || continue
  path="${pkg//.//}"
  [ -e "src/main/java/$path/R.java" ] && continue
  [ -e "$gen/$path/R.java" ] && continue
  mkdir -p "$gen/$path"
  awk -v pkg="$pkg" '
    NR == FNR { key = $2 " " $3; want[key] = 1; next }
    { key = $2 " " $3; if (!(key in want)) next
      type = $2; name = $3; $1 = $2 = $3 = ""; val = substr($0, 4)
      if (!(type in seen)) { seen[type] = 1; order[++n] = type }
      body[type] = body[type] "    public static " (val ~ /^\{/ ? "final int[] " : "final int ") name " = " val ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i = 1; i <= n; i++) print "  public static final class " order[i] " {\n" body[order[i]] "  }"
          print "}" }' "$x/R.txt" "$target/aapt/R.txt" > "$gen/$path/R.java"
done

# Robolectric reads these three keys from the test class path
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/aapt/resources.ap_
android_custom_package=com.transsion.magazineservice
PROPS
