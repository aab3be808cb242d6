#!/usr/bin/env bash
# Starts the stand-in server (stubs/bukkit) in run/ with the three plugin jars in run/plugins/;
# the console reads this terminal. Builds the jars first when one is missing.
set -euo pipefail
cd "$(dirname "$0")/.."
export JAVA_HOME="${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-* | sort -V | tail -n 1)}"
jars="progressiontools/target/ProgressionTools.jar stubs/progression/target/Progression.jar stubs/progressionapi/target/ProgressionAPI.jar"
for jar in $jars stubs/bukkit/target/bukkit-standin.jar; do
    [ -f "$jar" ] || { mvn -B -q -DskipTests package; break; }
done
mkdir -p run/plugins/ProgressionTools
cp $jars run/plugins/
# The update check asks a server on this machine (port 8089), never the internet.
cfg=run/plugins/ProgressionTools/config.yml
[ -f "$cfg" ] || sed 's#api_url: .*#api_url: http://127.0.0.1:8089/v2#' progressiontools/src/main/resources/config.yml > "$cfg"
cd run
exec "$JAVA_HOME/bin/java" -cp "../stubs/bukkit/target/bukkit-standin.jar:../stubs/bukkit/target/lib/*" standin.Console
