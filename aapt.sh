#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the AARs that Maven copied to target/aar, puts
# their classes on the class path, makes R for the app and each library with Debian's aapt, and
# BuildConfig from the manifest.
set -euo pipefail
cd "$(dirname "$0")"
t=target
u=$t/aar/unpacked
gen=$t/generated-sources/r
rm -rf "$u" "$gen" "$t/ids-res"
mkdir -p "$u" "$t/classes" "$t/test-classes" "$gen" "$t/ids-res/values"
res=()
pkgs=()
for kind in main test; do
    out=$t/classes
    [ "$kind" = test ] && out=$t/test-classes
    for aar in "$t/aar/$kind"/*.aar; do
        [ -f "$aar" ] || continue
        d=$u/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$d"
        for jar in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
        done
        if [ "$kind" = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
            # aapt 10 reads neither <id name=".."/> nor a format on an android: attr
            find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
                -e 's/<id name="([^"]*)"/<item type="id" name="\1"/g' \
                -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
                -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
            res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

# Material's layouts use @id/x before their @+id/x: declare every @+id up front
{
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$u" --include='*.xml' | sort -u \
        | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
    echo '</resources>'
} > "$t/ids-res/values/ids.xml"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -S "$t/ids-res" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F "$t/resources.ap_"

version=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml)
cat > "$gen/th/lanvifen/unliminet/net4/BuildConfig.java" <<EOF
package th.lanvifen.unliminet.net4;

public final class BuildConfig {
    public static final String VERSION_NAME = "$version";
}
EOF
