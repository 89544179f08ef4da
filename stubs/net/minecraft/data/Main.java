// Stand-in for the host: Minecraft's data main as Forge's data run starts it (--mod <id> --all --output <folder>). Loads
// the mods as the launcher does, posts GatherDataEvent on the mod bus and runs the providers the mods added.
package net.minecraft.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.data.event.GatherDataEvent;

public class Main {
    public static void main(String[] args) {
        List<String> mods = new ArrayList<>();
        Path output = Path.of("generated");
        boolean all = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--mod" -> mods.add(args[++i]);
                case "--output" -> output = Path.of(args[++i]);
                case "--all" -> all = true;
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        DataGenerator generator = new DataGenerator(output);
        // The stand-in has one mod bus, so every loaded mod's handler gets the event, not only those of the mods named.
        net.minecraft.client.main.Main.loadMods(System.out).post(new GatherDataEvent(generator, all, all));
        System.out.println("[data] gathered data for " + mods + " into " + output.toAbsolutePath());
        generator.run();
    }
}
