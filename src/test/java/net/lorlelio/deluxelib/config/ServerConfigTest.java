/*
 * Writes small TOML files into a JUnit temp directory, loads them as the server config and checks
 * what DeluxeServerConfig.mobPoisePerDamage returns. A value in range is returned as written. A
 * value above 10, or a config that has been unloaded, gives 1.0 instead. After each test the
 * config is reloaded from a path that is never written.
 */
package net.lorlelio.deluxelib.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.lorlelio.deluxelib.GameTest;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerConfigTest extends GameTest {

    @TempDir
    Path dir;

    @AfterEach
    void restoreDefaults() {
        GAME.loadServerConfig(dir.resolve("missing.toml"));
    }

    private void load(String poisePerDamage) throws IOException {
        Path file = dir.resolve("deluxelib-server.toml");
        // The value is inserted unquoted, so "2.5" is read as a TOML float under the [poise]
        // table.
        Files.writeString(file, "[poise]\nmob_poise_per_damage = " + poisePerDamage + "\n");
        GAME.loadServerConfig(file);
    }

    @Test
    void mobPoisePerDamageIsReadFromTheLoadedConfig() throws IOException {
        load("2.5");
        assertEquals(2.5, DeluxeServerConfig.mobPoisePerDamage());
    }

    @Test
    void outOfRangeOrUnloadedConfigGivesTheDefault() throws IOException {
        load("12.0");
        assertEquals(1.0, DeluxeServerConfig.mobPoisePerDamage(), "above the 0..10 range");

        load("0.5");
        // Unloads every SERVER config in the current mod loading context, in the same way a server
        // stop does.
        ModLoadingContext.get().getConfigs().stream().filter(c -> c.getType() == ModConfig.Type.SERVER).forEach(ModConfig::unload);
        assertFalse(DeluxeServerConfig.SPEC.isLoaded());
        assertEquals(1.0, DeluxeServerConfig.mobPoisePerDamage(), "unloaded, as after a server stop");
    }
}
