#!/bin/sh
set -e
cd target
mkdir -p r
res= packages=
for aar in dependency/*.aar; do
	dir=${aar%.aar}
	unzip -qo $aar -d $dir
	unzip -qo $dir/classes.jar -d classes
	[ -d $dir/res ] || continue
	res="$res -S $dir/res"
	packages=$packages$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml):
done
sed -i 's/<id name=/<item type="id" name=/' dependency/*/res/values/values.xml
aapt package -f -m -J r -M ../src/main/AndroidManifest.xml -S ../src/main/res $res -I /usr/share/android-framework-res/framework-res.apk \
	-F res.apk --auto-add-overlay --extra-packages $packages
