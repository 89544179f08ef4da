package net.lorlelio.deluxelib.block;

import net.minecraft.resources.ResourceLocation;

/**
 * Identifies one statue; keys its {@link StatueConfig} in {@link StatueRegistry}.
 */
public record StatueType(ResourceLocation id) {}
