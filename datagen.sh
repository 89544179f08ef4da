#!/usr/bin/env bash
# Forge's data run (see README): builds the mod, then runs Minecraft's data main with the mixin-applying class loader.
# Usage: ./datagen.sh --mod <id> --all --output <folder> [mod folder...]  (mod folders as for launch.sh)
set -euo pipefail
mods=""
args=()
while [ $# -gt 0 ]; do
    case "$1" in
        --mod|--output) args+=("$1" "$2"); shift ;;
        --*) args+=("$1") ;;
        *) mods="$mods$(cd "$1" && pwd):" ;;
    esac
    shift
done
root=$(cd "$(dirname "$0")" && pwd)
(cd "$root" && mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt)
exec java -Xshare:off -Djava.system.class.loader=net.minecraftforge.fml.loading.TransformingClassLoader \
    -cp "${mods}$root/target/classes:$(cat "$root/target/classpath.txt")" net.minecraft.data.Main "${args[@]}"
