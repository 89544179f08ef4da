/*
 * Holds a thrown weapon's pitch, yaw and whether it renders with foil.
 */
package net.lorlelio.deluxelib.client.render;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class ThrownWeaponRenderState extends EntityRenderState {
    public float xRot;
    public float yRot;
    public boolean isFoil;
}
