#!/usr/bin/env bash
# Lays out runtime/target/eclipse from the jars Maven copied to target/deps and the bundles the
# other modules built: plugins/ (platform bundles, wrapped plain jars, stub bundles, the plug-in and
# its test bundle) and two configurations whose config.ini lists every bundle with absolute paths.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$here/.." && pwd)
target="$here/target"
eclipse="$target/eclipse"
rm -rf "$eclipse"
mkdir -p "$eclipse/plugins" "$eclipse/configuration" "$eclipse/configuration-test" "$target/wrap"

# Plain jars the platform needs as bundles: jar base name, symbolic name, version, Export-Package.
wrap_list=(
  "batik-css-1.17|org.apache.batik.css|1.17.0|*;version=1.17.0"
  "batik-util-1.17|org.apache.batik.util|1.17.0|*;version=1.17.0"
  "batik-i18n-1.17|org.apache.batik.i18n|1.17.0|*;version=1.17.0"
  "batik-constants-1.17|org.apache.batik.constants|1.17.0|*;version=1.17.0"
  "batik-shared-resources-1.17|org.apache.batik.shared.resources|1.17.0|*;version=1.17.0"
  "xmlgraphics-commons-2.9|org.apache.xmlgraphics|2.9.0|*;version=2.9.0"
  "xml-apis-ext-1.3.04|org.w3c.css.sac|1.3.0|org.w3c.css.sac*;version=1.3.0,org.w3c.dom.*;version=1.3.0"
  "commons-jxpath-1.3|org.apache.commons.jxpath|1.3.0|org.apache.commons.jxpath*;version=1.3.0"
)
cp "$target"/deps/*.jar "$eclipse/plugins/"
for entry in "${wrap_list[@]}"; do
  IFS='|' read -r jar bsn version exports <<< "$entry"
  props="$target/wrap/$bsn.bnd"
  printf 'Export-Package: %s\nImport-Package: *;resolution:=optional\n-noee: true\n' "$exports" > "$props"
  java -jar "$target/tools/bnd.jar" wrap -f -b "$bsn" -v "$version" -p "$props" \
    -o "$eclipse/plugins/$jar.jar" "$target/deps/$jar.jar" > /dev/null
done
rm -f "$eclipse"/plugins/org.eclipse.equinox.launcher-*.jar
# The launcher starts the framework and ends the JVM when the workbench closes.
cp "$target/tools/launcher.jar" "$eclipse/"

cp "$root"/stubs/*/target/bundle/*.jar "$eclipse/plugins/"
cp "$root"/ui/target/laser.littlejil.analysis.ui-*.jar "$eclipse/plugins/"
cp "$root"/tests/target/laser.littlejil.analysis.ui.tests-*.jar "$eclipse/plugins/"
# lib/ folder for ZgrviewerLauncher: the graph viewer stand-in and its real helper jars
mkdir -p "$eclipse/zgrviewer" && cp -r "$root/stubs/zgrviewer/target/lib" "$eclipse/zgrviewer/"

# config.ini: every bundle but the framework; the test configuration adds the test bundle.
write_config() {
  local dir=$1 with_tests=$2 list="" jar name flag
  for jar in "$eclipse"/plugins/*.jar; do
    name=$(basename "$jar")
    case "$name" in
      org.eclipse.osgi-*) continue ;;
      laser.littlejil.analysis.ui.tests-*) [ "$with_tests" = yes ] || continue ;;
    esac
    case "$name" in
      org.apache.felix.scr-*) flag="@1:start" ;;
      org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) flag="@2:start" ;;
      org.eclipse.core.runtime-*) flag="@start" ;;
      *) flag="" ;;
    esac
    list="$list${list:+,}reference:file:$jar$flag"
  done
  {
    echo "osgi.bundles=$list"
    echo "osgi.bundles.defaultStartLevel=4"
    echo "eclipse.application=org.eclipse.ui.ide.workbench"
  } > "$dir/config.ini"
}
write_config "$eclipse/configuration" no
write_config "$eclipse/configuration-test" yes
echo "Eclipse runtime laid out in $eclipse ($(ls "$eclipse/plugins" | wc -l) bundles)"
