#!/usr/bin/env bash
# Maven runs this in generate-sources: it unpacks the AARs that copy-dependencies put in target/aars,
# mends what Debian's aapt v1 can't read in their resources, makes R.java for the app and every library
# with resources plus target/app.ap_ (resources and assets for Robolectric), and puts the AARs' classes
# on the class path (androidx.test ones, which only the tests use, in target/test-classes).
set -e
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=()
pkgs=()
for a in $t/aars/*.aar; do
	d=$t/aar/$(basename "$a" .aar)
	unzip -qo "$a" -d "$d"
	case "$d" in
		*/androidx.test.*) classes=$t/test-classes ;;
		*) classes=$t/classes ;;
	esac
	for j in "$d"/classes.jar "$d"/libs/*.jar; do
		[ -f "$j" ] && unzip -qo "$j" -d $classes
	done
	if [ -d "$d/res" ] && [ "$classes" = $t/classes ]; then
		sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/\(<attr name="android:[^"]*"\) *format="[^"]*"/\1/g' -e 's/<attr format="[^"]*" \(name="android:\)/<attr \1/g' "$d"/res/values*/*.xml 2>/dev/null || true
		sed -i 's/="@id\//="@+id\//g' "$d"/res/layout*/*.xml 2>/dev/null || true
		res+=(-S "$d/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
	-J $t/generated-sources/r --custom-package ir.melnetor.mostafa \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/app.ap_
