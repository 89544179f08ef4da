/*
 * Gives each queued item submit a glint style slot. The item feature renderer mixin reads it at
 * the head of renderItem to choose the foil render type. A null style means vanilla foil.
 */
package net.lorlelio.deluxelib.mixin.client;

import net.lorlelio.deluxelib.client.render.GlintStyle;
import net.lorlelio.deluxelib.client.render.GlintStyleHandle;
import net.minecraft.client.renderer.SubmitNodeStorage;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(SubmitNodeStorage.ItemSubmit.class)
public abstract class ItemSubmitMixin implements GlintStyleHandle {
    /**
     * Holds whatever the setter last stored; nothing in this class writes it otherwise.
     */
    @Unique private @Nullable GlintStyle deluxelib$glintStyle;

    @Override
    public void deluxelib$setGlintStyle(@Nullable GlintStyle style) {
        this.deluxelib$glintStyle = style;
    }

    @Override
    public @Nullable GlintStyle deluxelib$getGlintStyle() {
        return this.deluxelib$glintStyle;
    }
}
