/*
 * Gives write access to the client input's move vector, so code can replace the movement input
 * directly.
 */
package net.lorlelio.deluxelib.mixin.client;

import net.minecraft.client.player.ClientInput;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ClientInput.class)
public interface ClientInputAccessor {
    @Accessor("moveVector")
    void deluxelib$setMoveVector(Vec2 vec);
}
