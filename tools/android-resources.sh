#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (target/aars-*.txt) and runs Debian's aapt:
# classes.jar into target/classes (main) or target/test-classes (test only), res/ fixed
# for aapt 1 against API 29, R.java for the app and the libraries, target/resources.ap_.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes"

unpack() { # aar-list classes-dir
  tr ":" "\n" < "$1" | while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$aars/$name
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
      done
      [ -d "$dir/res" ] && fix_res "$dir/res"
      touch "$dir/.done"
    fi
    echo "$name"
  done
}

framework_attrs=$target/framework-attrs.txt
[ -s "$framework_attrs" ] || aapt dump resources "$framework" | sed -n 's/.*android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$framework_attrs"

fix_res() {
  local res=$1
  # values-v30 and newer name framework resources that API 29 lacks
  find "$res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  # each @+id the AAR uses, declared once, so that an @id before its @+id resolves
  mkdir -p "$res/values"
  { echo '<resources>'
    { grep -rhoE '@\+id/[A-Za-z0-9_]+' "$res" || true; } | sort -u | sed 's|@+id/\(.*\)|<item type="id" name="\1"/>|'
    echo '</resources>'; } > "$res/values/aapt-ids.xml"
  # <macro> values inlined where they are used, in any file of the AAR
  find "$res" -name '*.xml' -print0 | xargs -0 perl -0ne 'while (/<macro name="([^"]+)">([^<]*)<\/macro>/g) { print "$1\t$2\n" }' > "$res/../macros.txt"
  find "$res" -name '*.xml' -print0 | xargs -0 perl -0pi -e '
    BEGIN { local $/ = "\n"; open F, "<", "'"$framework_attrs"'"; %fw = map { chomp; ($_, 1) } <F>;
      open M, "<", "'"$res/../macros.txt"'"; %m = map { chomp; split /\t/ } <M>; }
    s/<macro name="[^"]+">[^<]*<\/macro>\s*//g;
    s/\@macro\/([A-Za-z0-9_.]+)/$m{$1}/g;
    s/<id name=/<item type="id" name=/g;
    s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
    s{<attr ([^>]*?)name="android:([A-Za-z0-9_]+)"([^>]*?)/>}{
      my ($a, $n, $b) = ($1, $2, $3);
      if ($fw{$n}) { "<attr name=\"android:$n\"/>" }
      else { my $f = "$a$b" =~ /format="([^"]+)"/ ? $1 : "reference|string|float|color|dimension|integer|boolean"; "<attr name=\"android_$n\" format=\"$f\"/>" }
    }ge;
    s{\s*<item name="android:([A-Za-z0-9_]+)"[^>]*>.*?</item>}{ $fw{$1} ? $& : "" }gse;
    s{\s+android:([A-Za-z0-9_]+)="[^"]*"}{ $fw{$1} ? $& : "" }ge;
  '
}

main=$(unpack "$target/aars-main.txt" "$target/classes")
comm -13 <(tr ':' '\n' < "$target/aars-main.txt" | sort) <(tr ':' '\n' < "$target/aars-test.txt" | sort) > "$target/aars-test-only.txt"
unpack "$target/aars-test-only.txt" "$target/test-classes" > /dev/null

resdirs=(-S "$base/src/main/res")
packages=()
for name in $main; do
  dir=$aars/$name
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  if [ -f "$dir/classes.jar" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && unzip -p "$dir/classes.jar" | grep -a "${pkg//.//}/R\\$" > /dev/null; then packages+=("$pkg"); fi
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

rdir=$target/generated-sources/r
rm -rf "$rdir"; mkdir -p "$rdir"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${resdirs[@]}" "${assets[@]}" --extra-packages "$extra" -J "$rdir" -F "$target/resources.ap_"
