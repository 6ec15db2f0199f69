#!/usr/bin/env bash
# Maven runs this (pom.xml, generate-sources), after it has copied the AARs into target/aar.
# AARs ship no R classes and Maven puts none on a class path, so this script:
# - unzips each AAR's classes.jar into target/classes (target/test-classes for androidx.test);
# - runs Debian's aapt on src/main/res with the AARs' res/ as overlays, which writes R for the app
#   and for each library that has resources, and target/resources.ap_, the resource package that
#   Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-x generated-sources/r
mkdir -p aar-x generated-sources/r classes test-classes
overlays=()
packages=()
for aar in aar/*.aar; do
	name=$(basename "$aar" .aar)
	x=aar-x/$name
	unzip -qo "$aar" -d "$x"
	case $name in
	androidx.test.*) unzip -qo "$x/classes.jar" -d test-classes; continue ;;
	esac
	unzip -qo "$x/classes.jar" -d classes
	if [ -n "$(ls -A "$x/res" 2>/dev/null)" ]; then overlays+=(-S "$x/res"); fi
	if [ -s "$x/R.txt" ]; then
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml")")
	fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
	-M ../src/main/AndroidManifest.xml -S ../src/main/res "${overlays[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J generated-sources/r --extra-packages "$extra" -F resources.ap_
