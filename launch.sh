#!/usr/bin/env bash
# Starts the launcher (see README): builds the mod, then runs the game with the mixin-applying class loader.
# Usage: ./launch.sh [mod folder...]  (each folder: a mod's classes, META-INF/mods.toml and data/, put first)
set -euo pipefail
mods=""
for folder in "$@"; do mods="$mods$(cd "$folder" && pwd):"; done
cd "$(dirname "$0")"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -Xshare:off -Djava.system.class.loader=net.minecraftforge.fml.loading.TransformingClassLoader \
    -cp "${mods}target/classes:$(cat target/classpath.txt)" net.minecraft.client.main.Main
