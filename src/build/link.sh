# Puts the AARs' classes on the class paths and links the app's resources with theirs
# (Debian's aapt), writing R for the app and each library package; Robolectric reads
# the linked resources through test_config.properties.
set -e
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
unpack() { # the AAR $1 into $t/aar/x/<name>, its jars' classes into $2
	d=$t/aar/x/$(basename $1 .aar)
	rm -rf $d; mkdir -p $d; unzip -qo $1 -d $d
	for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $2; fi; done
}
res=() pkgs=()
for a in $t/aar/main/*.aar; do
	unpack $a $t/classes
	[ -d $d/res ] && res+=(-S $d/res)
	pkgs+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
done
for a in $t/aar/test/*.aar; do # the test scope's own AARs
	[ -f $t/aar/main/$(basename $a) ] || unpack $a $t/test-classes
done
m=src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $m -S src/main/res "${res[@]}" -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages $(IFS=:; echo "${pkgs[*]}") -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' $PWD/$t/resources.ap_ $PWD/$m \
	> $t/test-classes/com/android/tools/test_config.properties
