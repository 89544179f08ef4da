/*
 * Bundles the per-frame inputs a rig component reads; of takes five values from the caller and
 * reads partialTick from Minecraft.m_91087_().m_91296_() at the moment of the call, so it only
 * works on the client.
 */
package net.lorlelio.deluxelib.client.rig;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public record AnimContext(
    float limbSwing,
    float limbSwingAmount,
    float ageInTicks,
    float headYaw,
    float headPitch,
    float partialTick
) {

    public static AnimContext of(float limbSwing, float limbSwingAmount, float ageInTicks, float headYaw,
                                 float headPitch) {
        return new AnimContext(
            limbSwing,
            limbSwingAmount,
            ageInTicks,
            headYaw,
            headPitch,
            Minecraft.m_91087_().m_91296_()
        );
    }
}
