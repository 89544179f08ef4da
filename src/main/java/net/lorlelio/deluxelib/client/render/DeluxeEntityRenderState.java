/*
 * Extends the living-entity render state with an optional animator, flight pitch and roll, armored
 * and perched flags, and a poise fraction.
 */
package net.lorlelio.deluxelib.client.render;

import net.lorlelio.deluxelib.anim.MobAnimator;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.jetbrains.annotations.Nullable;

public class DeluxeEntityRenderState extends LivingEntityRenderState {
    public @Nullable MobAnimator<?> animator;
    public float flightPitch;
    public float flightRoll;
    public boolean armored;
    public boolean perched;
    /**
     * Starts at -1 until it is set.
     */
    public float poiseFraction = -1f;
}
