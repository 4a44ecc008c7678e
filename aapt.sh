# Bound to generate-sources by pom.xml: unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes in target/classes, and runs Debian's aapt over src/main/res and
# their res, making R for the app and each AAR's package (target/r) and the resources apk that
# Robolectric reads through test_config.properties.
set -e
cd target
rm -rf aar-x r && mkdir -p aar-x r classes test-classes/com/android/tools
res=(-S ../src/main/res) paquetes=
for aar in aar/*.aar; do
    d=aar-x/$(basename "$aar" .aar)
    mkdir "$d" && (cd "$d" && jar xf "../../$aar")
    [ -f "$d/classes.jar" ] && (cd classes && jar xf "../$d/classes.jar")
    [ -d "$d/res" ] && res+=(-S "$d/res")
    paquetes+=$(sed -n 's/.*package="\([^"]*\)".*/\1:/p' "$d/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J r --extra-packages "${paquetes%:}" -F recursos.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.ralladex.sos\n' \
    "$PWD/recursos.apk" "$(cd ../src/main && pwd)/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
