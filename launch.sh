#!/usr/bin/env bash
# Starts the launcher (see README): builds the mod, then runs the game with the mixin-applying class loader.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -Xshare:off -Djava.system.class.loader=net.minecraftforge.fml.loading.TransformingClassLoader \
    -cp "target/classes:$(cat target/classpath.txt)" net.minecraft.client.main.Main
