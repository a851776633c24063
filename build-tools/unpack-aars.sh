#!/usr/bin/env bash
# Puts each AAR's classes.jar and libs/*.jar on the class path, since Maven cannot:
# AARs of the main scope into target/classes, test-only AARs into target/test-classes.
# The AARs were copied to target/aar/{main,all} by maven-dependency-plugin.
# Usage: unpack-aars.sh <target dir>
set -euo pipefail
t=$1
tmp=$t/aar/tmp
for aar in "$t"/aar/all/*.aar; do
    name=$(basename "$aar")
    dest=$t/test-classes
    [ -f "$t/aar/main/$name" ] && dest=$t/classes
    rm -rf "$tmp" && mkdir -p "$tmp" "$dest"
    unzip -qo "$aar" classes.jar 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
done
rm -rf "$tmp"
