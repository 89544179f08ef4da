package net.lorlelio.deluxelib.block;

import org.jetbrains.annotations.Nullable;

/**
 * Lets a {@link StatueItemRenderer} be attached to and read back from an object.
 */
public interface StatueItemHandle {

    void deluxelib$setStatueItem(@Nullable StatueItemRenderer renderer);

    /**
     * May be null; callers must check.
     */
    @Nullable
    StatueItemRenderer deluxelib$getStatueItem();
}
