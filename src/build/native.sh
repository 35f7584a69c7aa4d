#!/usr/bin/env bash
# Builds the native library DynoScanCommon from src/main/cpp with g++ against the JDK's JNI headers.
set -euo pipefail
jdk="$1"
out="$2"
mkdir -p "$out"
g++ -std=c++17 -O2 -Wall -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$out/libDynoScanCommon.so" src/main/cpp/*.cpp -lpthread
