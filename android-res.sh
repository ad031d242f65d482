#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) with the build folder as its argument, after
# dependency:copy-dependencies has put the AARs into <build>/aar/main and <build>/aar/test. It
# 1. unpacks each AAR and copies its classes into <build>/classes (test scope: <build>/test-classes);
# 2. links src/main/res (+ src/main/assets) with every AAR's res/ using Debian's aapt, writing R.java for
#    the app and each AAR package into <build>/generated-sources/aapt, and the resource apk
#    <build>/resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T="$(realpath -m "${1:-target}")"
JAR="${JAVA_HOME:?}/bin/jar"
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
  else
    echo "android-res.sh: needs the Debian packages aapt and android-framework-res" >&2; exit 1
  fi
fi
res=(-S src/main/res) pkgs=() assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$T/aar-unpacked"
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  d=$T/aar-unpacked/$(basename "$aar" .aar)
  mkdir -p "$d/classes" && (cd "$d" && "$JAR" xf "$aar" && cd classes && "$JAR" xf ../classes.jar)
  case "$aar" in "$T"/aar/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  rm -rf "$d/classes/META-INF" && mkdir -p "$out" && cp -R "$d/classes/." "$out/"
  # an AAR whose R.txt is not empty needs its own R class (e.g. androidx.appcompat.R)
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt (v1) rejects <id name="x"/> written by newer AARs: rewrite to <item name="x" type="id"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    res+=(-S "$d/res")
  fi
done
rm -rf "$T/aar"   # copied afresh by each build, so an AAR dropped from the pom leaves nothing behind
rm -rf "$T/generated-sources/aapt" && mkdir -p "$T/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -I "$FW" -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
