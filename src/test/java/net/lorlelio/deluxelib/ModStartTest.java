/*
 * Checks that starting the game left the mod's registrations in place: the packet count, the
 * loaded server config, the arpy type and one of its attributes.
 */
package net.lorlelio.deluxelib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.lorlelio.deluxelib.test.ArpyEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class ModStartTest extends GameTest {

    @Test
    void theModStartsWithItsPacketsConfigAndArpy() {
        // Matches the ten register calls in the DeluxeLib constructor; adding a packet means
        // raising this.
        assertEquals(10, DeluxeLib.NETWORK.packetCount());
        assertTrue(net.lorlelio.deluxelib.config.DeluxeServerConfig.SPEC.isLoaded());
        assertNotNull(ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("deluxelib", "arpy")));
        ArpyEntity arpy = spawn(DeluxeLib.ARPY.get(), 5, 0, 5);
        // 0.6 is the value ArpyEntity.createAttributes sets for this attribute.
        assertEquals(0.6, arpy.m_21133_(Attributes.f_22280_), 1e-9);
    }
}
