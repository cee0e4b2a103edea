# Unpacks the support-library AARs, makes R and the resource apk with Debian's aapt,
# and tells Robolectric where they are. Run by Maven in generate-sources.
B=$PWD/target; RES=; PKGS=
mkdir -p $B/classes $B/test-classes/com/android/tools $B/generated-sources/r
for f in $B/aar/*/*.aar; do
  d=$B/aar/x/$(basename $f .aar); rm -rf $d; mkdir -p $d; unzip -qo $f -d $d
  case $f in */aar/test/*) out=$B/test-classes;; *) out=$B/classes;; esac
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $out; fi; done
  if [ -d $d/res ]; then RES="$RES -S $d/res"; fi
  if [ -s $d/R.txt ]; then PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(echo $PKGS | cut -c2-) \
  -J $B/generated-sources/r -F $B/resources.ap_ || exit 1
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  $PWD/src/main/AndroidManifest.xml $B/resources.ap_ com.valtetor.mania.photoeditor.totalvideoconverter \
  > $B/test-classes/com/android/tools/test_config.properties
