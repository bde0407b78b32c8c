set -e
aars=$1; classes=$2; target=$3
res=""; pkgs=""
for a in "$aars"/*.aar; do
  n=$(basename "$a" .aar); d="$aars/$n"; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes" -x 'META-INF/*'
  # Kotlin finds top-level functions (lifecycleScope, viewModels...) through the jars' module files.
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" 'META-INF/*.kotlin_module' -d "$classes" 2>/dev/null || true; }
  [ -d "$d/res" ] && find "$d/res" -name "*.xml" -path "*values*" -exec sed -i -E "s#<id name=(\"[^\"]*\") */>#<item type=\"id\" name=\1/>#g" {} +
  if [ -d "$d/res" ]; then res="$res -S $d/res"; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); pkgs="$pkgs:$p"; fi
done
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res $res --auto-add-overlay --extra-packages "${pkgs#:}:com.netease.insightar:com.veldavan.face.ocr:com.alibaba.cloudgame.paassdk" -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.beldanex.fans\n' "$target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
