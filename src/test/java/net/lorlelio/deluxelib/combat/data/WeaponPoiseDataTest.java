/*
 * Checks two data-driven poise sources against PoisedTestMob, whose bar starts at 20. One is a
 * weapon poise file that gives the test club 9 poise per hit. The other is the server config value
 * mob_poise_per_damage, which scales a mob's melee damage into poise damage. swing() charges and
 * lands one player attack, returns the poise lost, and then puts an Items.f_42383_ stack back in
 * the main hand.
 */
package net.lorlelio.deluxelib.combat.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.lorlelio.deluxelib.GameTest;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * data/deluxelibtest/deluxelib/weapon_poise/test_weapons.json gives the tag #deluxelibtest:heavy_clubs a poise of 9,
 * and data/deluxelibtest/tags/items/heavy_clubs.json puts deluxelibtest:club (a plain item: 2 without data) in it.
 */
class WeaponPoiseDataTest extends GameTest {

    private static final EntityType<PoisedTestMob> POISED =
            type(PoisedTestMob.ID, PoisedTestMob::new, 0.6F, 1.8F, PoisedTestMob.attributes());

    private static Item club() {
        ResourceLocation id = new ResourceLocation("deluxelibtest", "club");
        // Registers the club only the first time, so repeated calls hand back the same registered
        // item.
        if (!ForgeRegistries.ITEMS.containsKey(id)) ForgeRegistries.ITEMS.register(id, new Item(new Item.Properties()));
        return ForgeRegistries.ITEMS.getValue(id);
    }

    /** Dev swings the item at the mob once the attack is charged; returns the poise the mob lost. */
    private static float swing(Item item, PoisedTestMob mob) {
        player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        try {
            tick(6);
            float before = mob.poise().current();
            player().m_5706_(mob);
            return before - mob.poise().current();
        } finally {
            player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        }
    }

    @Test
    void aWeaponPoiseFileSetsThePoiseOfAHitWithItsItem() {
        PoisedTestMob mob = spawn(POISED, 1.5, 0, 0);
        assertEquals(9.0F, swing(club(), mob), 1e-4F, "a fully charged swing deals the file's whole value");
    }

    @Test
    void mobPoisePerDamageScalesAMobsHit(@TempDir Path dir) throws IOException {
        PoisedTestMob target = spawn(POISED, 3, 0, 0);
        PoisedTestMob attacker = spawn(POISED, 4.5, 0, 0);
        // A temporary TOML file sets mob_poise_per_damage to 2.5 for this test.
        Path config = Files.writeString(dir.resolve("deluxelib-server.toml"), "[poise]\nmob_poise_per_damage = 2.5\n");
        GAME.loadServerConfig(config);
        try {
            attacker.m_7327_(target);
            // The attacker's 4.0 attack damage times 2.5 takes 10 off the 20-point bar, leaving
            // 10.
            assertEquals(20.0F - 4.0F * 2.5F, target.poise().current(), 1e-4F);
        } finally {
            // Loading a file that does not exist drops the 2.5 override before later tests run.
            GAME.loadServerConfig(dir.resolve("missing.toml"));
        }
    }
}
