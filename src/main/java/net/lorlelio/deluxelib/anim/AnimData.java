/*
 * Wraps a supplier of a client animation definition, handing it to the AnimSource superclass and
 * keeping it for getDefinition, and also stores an optional entity and a noBlendAtEnd flag that
 * this class only sets and reports.
 */
package net.lorlelio.deluxelib.anim;

import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public class AnimData extends AnimSource {

    private final Supplier<Object> clientAnimSupplier;
    @Nullable
    private LivingEntity entity;
    private boolean noBlendAtEnd = false;

    public Object getDefinition() {
        // The supplier is called on every request, so each call returns whatever the supplier
        // yields at that moment.
        return clientAnimSupplier.get();
    }

    public void reset() {
        // Sets both inherited long fields back to zero; the entity and the flag are left
        // unchanged.
        this.f_216971_ = 0L;
        this.f_216970_ = 0L;
    }

    @Override
    public String toString() {
        return "AnimData(clientAnimSupplier=" + this.clientAnimSupplier + ", entity=" + this.entity + ", noBlendAtEnd=" + this.isNoBlendAtEnd() + ")";
    }

    public AnimData(Supplier<Object> clientAnimSupplier) {
        super(clientAnimSupplier);
        this.clientAnimSupplier = clientAnimSupplier;
    }

    public void setEntity(@Nullable LivingEntity entity) {
        this.entity = entity;
    }

    public void setNoBlendAtEnd(boolean noBlendAtEnd) {
        this.noBlendAtEnd = noBlendAtEnd;
    }

    public boolean isNoBlendAtEnd() {
        return this.noBlendAtEnd;
    }
}
