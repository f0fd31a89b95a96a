#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars and builds the resources with Debian's aapt:
# R.java for the app (and the app's library packages), one R per AAR package from its R.txt with
# the final ids, and target/resources.ap_, the binary resource package Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${RES_OUT:-target}   # where the output goes; the AARs are read from target/aars
FW=/usr/share/android-framework-res/framework-res.apk
MAIN=src/main
# Packages of the app that have R classes of their own (library modules merged into the app).
EXTRA=com.tencent.ep.transferui:com.tencent.ep.feeds:com.tencent.qqpimsecure:com.raltara.ui:com.tencent.res

rm -rf $T/aar $T/generated-sources/r $T/r-txt
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/r-txt
resdirs=()
for f in target/aars/all/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  unzip -q -o "$f" -d "$d"
  if [ -f "target/aars/main/$n.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$out"
  done
  if [ -f "target/aars/main/$n.aar" ] && [ -d "$d/res" ]; then
    # What Debian's aapt (API 29) rejects in newer AAR resources, rewritten to forms it takes.
    rm -rf "$d"/res/*-v3[0-9]*
    find "$d/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s/<id name=/<item type="id" name=/g;
      s/(<attr name="android:[^"]*") format="[^"]*"/$1/g;
      s/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g;
      s/android:lStar/android_lStar/g;
      s{<dimen name="([^"]*)">([^<]*%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;'
    find "$d/res" -path '*/values*' -prune -o -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
    # <macro> (material >= 1.9): inline each @macro/x and drop the definitions.
    perl -0ne 'while(/<macro name="([^"]*)">([^<]*)<\/macro>/g){print "$1\t$2\n"}' $(find "$d/res" -path '*/values*' -name '*.xml') > "$d/macros.tsv" || true
    if [ -s "$d/macros.tsv" ]; then
      find "$d/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
        BEGIN { local $/ = "\n"; open(M, "<", "'"$d/macros.tsv"'"); while(<M>){ chomp; my($k,$v)=split /\t/; $m{$k}=$v } close M }
        s/\s*<macro name="[^"]*">[^<]*<\/macro>//g;
        for my $i (1..3) { s/\@macro\/([A-Za-z0-9_.]+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge }'
    fi
    if grep -rq 'android_lStar' "$d/res"; then
      printf '<resources><attr name="android_lStar" format="float"/></resources>\n' > "$d/res/values/lstar.xml"
      perl -pi -e 's/<attr name="android_lStar" format="float"\/>//g unless $ARGV =~ /lstar.xml$/; s/<attr name="android_lStar"\/>/<attr name="android_lStar"\/>/g' $(find "$d/res" -path '*/values*' -name '*.xml')
      perl -pi -e 's/ android_lStar=/ app:android_lStar=/g; s/<selector xmlns:android="([^"]*)"(?!.*xmlns:app)/<selector xmlns:android="$1" xmlns:app="http:\/\/schemas.android.com\/apk\/res-auto"/' $(find "$d/res" -path '*/color*' -name '*.xml')
    fi
    resdirs+=(-S "$d/res")
  fi
done

rm -f $T/classes/module-info.class $T/classes/META-INF/*.SF $T/classes/META-INF/*.RSA $T/test-classes/module-info.class

aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$EXTRA" \
  -M $MAIN/AndroidManifest.xml -I $FW -A $MAIN/assets -S $MAIN/res "${resdirs[@]}" \
  -J $T/generated-sources/r -F $T/resources.ap_ --output-text-symbols $T/r-txt

# One R per AAR package, with just that AAR's entries, holding the final ids.
for d in $T/aar/*/; do
  [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(perl -ne 'if (/package="([^"]+)"/) { print $1; exit }' "$d/AndroidManifest.xml")
  [ -n "$pkg" ] && [ ! -f "$T/generated-sources/r/${pkg//.//}/R.java" ] || continue
  mkdir -p "$T/generated-sources/r/${pkg//.//}"
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[key] = v; arr[key] = $1; next }
    { key = $2 " " $3; if (!(key in val) || seen[key]++) next; n[$2]++; line[$2, n[$2]] = (arr[key] == "int[]" ? "int[] " : "int ") $3 " = " val[key] ";" }
    END {
      print "package " pkg ";\npublic final class R {"
      for (t in n) { print "  public static final class " t " {"; for (i = 1; i <= n[t]; i++) print "    public static " line[t, i]; print "  }" }
      print "}"
    }' $T/r-txt/R.txt "$d/R.txt" > "$T/generated-sources/r/${pkg//.//}/R.java"
done
