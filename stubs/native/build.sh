#!/usr/bin/env bash
# Builds the stand-in for the maker's native detector library (libtortavik_lens_detectors.so, not in
# these sources) from tortavik_lens_detectors.cpp, against Debian's OpenCV 4.6 (core + imgproc).
# Usage: build.sh OUTPUT_DIR   (writes OUTPUT_DIR/libtortavik_lens_detectors.so)
set -euo pipefail

out="${1:?usage: build.sh OUTPUT_DIR}"
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
src="$here/tortavik_lens_detectors.cpp"
lib="$out/libtortavik_lens_detectors.so"

# Nothing to do when the library is newer than its source and this script.
if [ -f "$lib" ] && [ "$lib" -nt "$src" ] && [ "$lib" -nt "${BASH_SOURCE[0]}" ]; then
    exit 0
fi

if [ -z "${JAVA_HOME:-}" ]; then
    JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
fi
if [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    echo "build.sh: no jni.h under JAVA_HOME=$JAVA_HOME (a JDK is needed)" >&2
    exit 1
fi

mkdir -p "$out"
# shellcheck disable=SC2046
g++ -std=c++17 -O2 -shared -fPIC -fvisibility=hidden -fvisibility-inlines-hidden \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    $(pkg-config --cflags opencv4) \
    "$src" -o "$lib.tmp" \
    $(pkg-config --libs-only-L opencv4) -lopencv_core -lopencv_imgproc
mv -f "$lib.tmp" "$lib"
