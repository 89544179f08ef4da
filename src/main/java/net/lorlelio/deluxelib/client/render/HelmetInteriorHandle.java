/*
 * Lets an item render state store and return an optional helmet interior renderer, with null
 * meaning none.
 */
package net.lorlelio.deluxelib.client.render;

import org.jetbrains.annotations.Nullable;

public interface HelmetInteriorHandle {
    void deluxelib$setHelmetInterior(@Nullable HelmetInteriorRenderer renderer);
    @Nullable HelmetInteriorRenderer deluxelib$getHelmetInterior();
}
