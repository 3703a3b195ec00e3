#!/bin/sh
# Unpacks the AARs that Maven copied (classes into the class folders) and runs aapt once
# over the app's res and theirs: R goes to target/generated-sources/r, the apk to target/resources.ap_.
set -e
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes $T/test-classes/com/android/tools
res=""
pkgs=""
for a in $T/aars-test/*.aar; do
    n=$(basename "$a" .aar)
    d=$T/aar/$n
    out=$T/test-classes
    [ -f "$T/aars-main/$n.aar" ] && out=$T/classes
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    if [ "$out" = $T/classes ] && [ -d "$d/res" ]; then
        res="$res -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "${pkgs#:}" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.privitec.police
PROPS
