/*
 * Declares a minimal mob that gets its poise from GuardingMeleeEntity, registers no animations,
 * and moves with DirectionalMoveControl and SmoothBodyRotationControl. attributes() supplies the
 * values its entity type is built with. WeaponPoiseDataTest treats the 4.0 entry as the damage
 * that mob_poise_per_damage scales.
 */
package net.lorlelio.deluxelib.combat.data;

import net.lorlelio.deluxelib.anim.MobAnimator;
import net.lorlelio.deluxelib.entity.GuardingMeleeEntity;
import net.lorlelio.deluxelib.entity.ai.pathing.DirectionalMoveControl;
import net.lorlelio.deluxelib.entity.ai.rotation.SmoothBodyRotationControl;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.level.Level;

/**
 * A mod author's smallest guarding mob: poise from {@link GuardingMeleeEntity}, no animations, and DeluxeLib's
 * move and body controls (so the motion probe sees it). Registered by the tests as deluxelibtest:t1_poised.
 */
public class PoisedTestMob extends GuardingMeleeEntity {

    public static final String ID = "t1_poised";

    /**
     * Built once per mob and returned by animator(); it stays empty because registerAnimations
     * adds nothing.
     */
    private final MobAnimator<PoisedTestMob> animator = new MobAnimator<>(this);

    public PoisedTestMob(EntityType<? extends PoisedTestMob> type, Level level) {
        super(type, level);
        // Set in the constructor so the move control is in place before the mob's first tick.
        this.f_21342_ = new DirectionalMoveControl<>(this).setTurnSpeed(20.0F);
    }

    public static AttributeSupplier attributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22265_();
    }

    @Override
    protected BodyRotationControl m_7560_() {
        return new SmoothBodyRotationControl<>(this);
    }

    @Override
    public MobAnimator<PoisedTestMob> animator() {
        return animator;
    }

    @Override
    public void registerAnimations() {
    }
}
