/*
 * Lets a mixed-in render object store and return an optional glint style.
 */
package net.lorlelio.deluxelib.client.render;

import org.jetbrains.annotations.Nullable;

public interface GlintStyleHandle {
    void deluxelib$setGlintStyle(@Nullable GlintStyle style);
    @Nullable GlintStyle deluxelib$getGlintStyle();
}
