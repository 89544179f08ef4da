/*
 * After the resolver fills an item render state for the top item, tags that state with the extras
 * the render-state mixin reads at submit time. These are whether the display tuner targets the
 * stack, a helmet interior renderer, a statue item renderer and a glint style. Each value is
 * looked up fresh and written even when it is null or false, so a reused state never keeps the
 * previous item's extras. Injecting at TAIL means vanilla resolution has already populated the
 * layers.
 */
package net.lorlelio.deluxelib.mixin.client;

import net.lorlelio.deluxelib.block.StatueItemHandle;
import net.lorlelio.deluxelib.block.StatueItems;
import net.lorlelio.deluxelib.client.render.GlintStyle;
import net.lorlelio.deluxelib.client.render.GlintStyleHandle;
import net.lorlelio.deluxelib.client.render.GlintStyles;
import net.lorlelio.deluxelib.client.render.HelmetInteriorHandle;
import net.lorlelio.deluxelib.client.render.HelmetInteriors;
import net.lorlelio.deluxelib.client.render.ItemDisplayTuner;
import net.lorlelio.deluxelib.client.render.ItemTunerHandle;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemModelResolver.class)
public abstract class ItemModelResolverMixin {
    @Inject(method = "updateForTopItem", at = @At("TAIL"), require = 0)
    private void deluxelib$tagTunerTarget(ItemStackRenderState output, ItemStack item, ItemDisplayContext displayContext,
                                          @Nullable Level level, @Nullable ItemOwner owner, int seed, CallbackInfo ci) {
        ((ItemTunerHandle) output).deluxelib$setTuned(ItemDisplayTuner.matchesTarget(item));
        ((HelmetInteriorHandle) output).deluxelib$setHelmetInterior(HelmetInteriors.forItem(item.getItem()));
        ((StatueItemHandle) output).deluxelib$setStatueItem(StatueItems.forItem(item.getItem()));
        // Glint style is looked up from the whole stack, while the helmet and statue lookups use
        // only the item.
        GlintStyle glintStyle = GlintStyles.forStack(item);
        ((GlintStyleHandle) output).deluxelib$setGlintStyle(glintStyle);
        // Adding the style to the model identity makes two stacks that differ only in glint style
        // compare as different models. Without a style, the identity is left as vanilla built it.
        if (glintStyle != null) {
            output.appendModelIdentityElement(glintStyle);
        }
    }
}
