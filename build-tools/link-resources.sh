#!/usr/bin/env bash
# Links src/main/res and every main AAR's res/ into one resource table with aapt (1), as an
# Android build would: writes R for com.tortavik.lens and for each library package, compiles R into
# target/classes, and writes target/android/resources.ap_ plus the test_config.properties by which
# Robolectric finds the manifest and resources. aapt 1 (API 29) refuses some of today's AAR
# resources, so the unpacked copies are rewritten first.
# Usage: link-resources.sh <project dir> <target dir>
set -euo pipefail
base=$1 t=$2
res=$t/aar/res gen=$t/generated-sources/r
rm -rf "$res" "$gen"
mkdir -p "$res" "$gen" "$t/android" "$t/classes" "$t/test-classes/com/android/tools"

dirs=() pkgs=()
[ -d "$base/src/main/res" ] && dirs+=(-S "$base/src/main/res")
for aar in "$t"/aar/main/*.aar; do
    d=$res/$(basename "$aar" .aar)
    unzip -qo "$aar" 'res/*' R.txt AndroidManifest.xml -d "$d" 2>/dev/null || true
    [ -d "$d/res" ] && dirs+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

# Resources newer than API 29 (lStar, system colours) live in -v30 and later folders.
find "$res" -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -prune -exec rm -rf {} +
find "$res" -name '*.xml' -print0 | perl -0 -e '
    my @files = map { chomp; $_ } <STDIN>;
    my (%text, %macro);
    for my $f (@files) {
        open my $h, "<", $f or die "$f: $!"; local $/; $text{$f} = <$h>;
        $macro{$1} = $2 while $text{$f} =~ m{<macro name="([^"]+)">\s*([^<]*?)\s*</macro>}g;
    }
    for my $f (@files) {
        my $s = $text{$f};
        # material: inline <macro>s, then drop them
        $s =~ s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;
        1 while $s =~ s{\@macro/([\w.]+)}{$macro{$1} // die "$f: no macro $1\n"}ge;
        $s =~ s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        $s =~ s{(<attr name="android:[^"]+")\s+format="[^"]*"}{$1}g;
        $s =~ s{<attr\s+format="[^"]*"\s+(name="android:[^"]+")}{<attr $1}g;
        $s =~ s{<dimen name="([^"]+)">([\d.]+%)</dimen>}{<item type="dimen" name="$1">$2</item>}g;
        # core reads the styleable field ColorStateListItem_android_lStar (no android:lStar in API 29)
        $s =~ s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;
        $s =~ s{="\@id/}{="\@+id/}g if $f =~ m{/layout[^/]*/[^/]+$};
        next if $s eq $text{$f};
        open my $h, ">", $f or die "$f: $!"; print $h $s;
    }'

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
    -A "$base/src/main/assets" "${dirs[@]}" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
    -J "$gen" -F "$t/android/resources.ap_"

# The R sources are large (~85 MB): compile them once, and again only when they change.
sum=$(find "$gen" -name R.java | sort | xargs cat | md5sum | cut -d' ' -f1)
if [ "$sum" != "$(cat "$t/android/R.md5" 2>/dev/null)" ] || [ ! -f "$t/classes/com/tortavik/lens/R.class" ]; then
    find "$gen" -name R.java -print0 | xargs -0 javac -nowarn -encoding UTF-8 --release 17 -d "$t/classes"
    echo "$sum" > "$t/android/R.md5"
fi

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/android/resources.ap_
android_custom_package=com.tortavik.lens
PROPS
