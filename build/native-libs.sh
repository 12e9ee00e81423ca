#!/usr/bin/env bash
# Builds the native stand-ins of stubs/native (see README, "stubs/") into <target>/native, the folder that
# surefire's java.library.path names. $1: the build directory (target), $2: the JDK home (for jni.h).
set -euo pipefail
target=$1; jdk=$2
base=$(cd "$(dirname "$0")/.." && pwd)
[ -f "$jdk/include/jni.h" ] || jdk=$(dirname "$jdk")
mkdir -p "$target/native"
for source in "$base"/stubs/native/*.c; do
    name=$(basename "$source" .c)
    lib=$target/native/lib$name.so
    if [ ! -f "$lib" ] || [ "$source" -nt "$lib" ]; then
        gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$lib" "$source"
    fi
done
