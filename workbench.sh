#!/usr/bin/env bash
# Starts the Eclipse IDE workbench (application org.eclipse.ui.ide.workbench) with the analysis
# plug-in and its stub bundles, from the runtime folder that `mvn package` lays out.
#   ./workbench.sh start [WORKSPACE]   open the workbench on WORKSPACE (default: a fresh one under target/)
#   ./workbench.sh test                run the test bundle inside the workbench; prints "N passed, N failed"
# Uses the current DISPLAY; starts an Xvfb of its own when DISPLAY is unset.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
eclipse="$root/runtime/target/eclipse"
mode=${1:-start}
[ -d "$eclipse/plugins" ] || { echo "No runtime at $eclipse: run 'mvn -q package' first" >&2; exit 2; }

case "$mode" in
  start) conf=configuration; ws=${2:-$root/target/workspace-$(date +%Y%m%d-%H%M%S)}; extra=(); runner=() ;;
  test)  conf=configuration-test; ws=$root/target/test-workspace; rm -rf "$ws"; extra=(-Dlja.test=true "-Dlja.examples=$root/examples"); runner=(timeout --kill-after=10 2400) ;;
  *) echo "usage: $0 start [WORKSPACE] | test" >&2; exit 2 ;;
esac
[ -n "${LJA_TEST_FILTER:-}" ] && extra+=("-Dlja.test.filter=$LJA_TEST_FILTER")

# Equinox writes its caches into the configuration area: give each run a fresh copy.
run_conf="$root/target/run-$conf"
rm -rf "$run_conf"; mkdir -p "$run_conf" "$ws"
cp "$eclipse/$conf/config.ini" "$run_conf/"

xvfb_pid=""
if [ -z "${DISPLAY:-}" ]; then
  for n in $(seq 91 120); do [ -e "/tmp/.X$n-lock" ] || break; done
  Xvfb ":$n" -screen 0 1280x1024x24 -nolisten tcp > /dev/null 2>&1 &
  xvfb_pid=$!
  export DISPLAY=":$n"
  sleep 1
fi
cleanup() { [ -n "$xvfb_pid" ] && kill "$xvfb_pid" 2> /dev/null; true; }
trap cleanup EXIT

set +e
# The launcher, unlike EclipseStarter.main, shuts the framework down and exits when the workbench closes.
"${runner[@]}" java "${extra[@]}" -Dosgi.framework="file:$(ls "$eclipse"/plugins/org.eclipse.osgi-*.jar)" \
  -cp "$eclipse/launcher.jar" org.eclipse.equinox.launcher.Main \
  -configuration "file:$run_conf/" -data "$ws" -consoleLog -clean
rc=$?
set -e
exit $rc
