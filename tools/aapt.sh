#!/bin/sh
# Runs in generate-sources: unpacks the AARs that Maven copied to target/aars (their classes into
# target/classes, which is on the compile and test class paths; their res/ for aapt), and the test
# AARs in target/test-aars (their classes.jar for surefire). Then aapt makes R (final ids) for the
# app, com.vivo.remoteassistance and each AAR's package, and target/resources.ap_ for Robolectric.
set -e
t="${1:-target}"
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/aar"
t=$(cd "$t" && pwd)
res="-S src/main/res"
pkgs=com.vivo.remoteassistance
for a in "$t"/aars/*.aar; do
    [ -f "$a" ] || continue
    d="$t/aar/$(basename "$a" .aar)"
    rm -rf "$d" && mkdir -p "$d"
    (cd "$d" && jar xf "$a")
    [ ! -f "$d/classes.jar" ] || (cd "$t/classes" && jar xf "$d/classes.jar")
    [ -z "$(ls -A "$d/res" 2>/dev/null)" ] || res="$res -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -z "$p" ] || pkgs="$pkgs:$p"
done
for a in "$t"/test-aars/*.aar; do
    [ -f "$a" ] || continue
    d="${a%.aar}"
    rm -rf "$d" && mkdir -p "$d"
    (cd "$d" && jar xf "$a" classes.jar)
    mv "$d/classes.jar" "$d.jar"
done
assets=
[ ! -d src/main/assets ] || assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res $assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$pkgs"
