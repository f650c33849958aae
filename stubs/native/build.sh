#!/bin/bash
# Builds the stand-in for the app's native download engine (wrapper.cpp) into OUTDIR as
# libwrapper.so, and the other libraries com.fenribex.jni.Wrapper loads (gnustl_shared, openssl,
# curl, rasterbar_torrent, dln) as empty shared libraries: libwrapper.so itself links the
# system's libcurl and libtorrent-rasterbar.
# Usage: bash stubs/native/build.sh OUTDIR
set -e
OUT="${1:?usage: build.sh OUTDIR}"
SRC="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$OUT"

if [ -z "$JAVA_HOME" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    JAVA_HOME="$(dirname "$(readlink -f "$(which javac)")")/.."
fi

if [ ! "$OUT/libwrapper.so" -nt "$SRC/wrapper.cpp" ] || [ ! "$OUT/libwrapper.so" -nt "$SRC/build.sh" ]; then
    g++ -shared -fPIC -O1 -std=c++17 -o "$OUT/libwrapper.so" "$SRC/wrapper.cpp" \
        -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
        $(pkg-config --cflags --libs libtorrent-rasterbar) -lcurl -ltorrent-rasterbar -lpthread
fi

for name in gnustl_shared openssl curl rasterbar_torrent dln; do
    if [ ! -f "$OUT/lib$name.so" ]; then
        echo | g++ -shared -fPIC -x c++ - -o "$OUT/lib$name.so"
    fi
done
