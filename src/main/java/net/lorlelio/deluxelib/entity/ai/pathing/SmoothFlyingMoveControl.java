/*
 * Flies a mob toward the wanted position like the vanilla flying control, but with yaw turns
 * capped by a per-instance limit. A MOVE_TO request is used up on the tick it is read, so steering
 * goes on only while something keeps setting the wanted position. Between requests the vertical
 * and forward inputs are zeroed, and gravity comes back unless the mob hovers in place.
 */
package net.lorlelio.deluxelib.entity.ai.pathing;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.control.MoveControl;

/**
 * {@link FlyingMoveControl} variant with a configurable yaw turn limit per tick.
 */
public class SmoothFlyingMoveControl extends FlyingMoveControl {
    private final int maxPitchTurn;
    private final boolean hoversInPlace;
    private final float maxYawTurnPerTick;

    public SmoothFlyingMoveControl(Mob mob, int maxPitchTurn, boolean hoversInPlace, float maxYawTurnPerTick) {
        super(mob, maxPitchTurn, hoversInPlace);
        this.maxPitchTurn = maxPitchTurn;
        this.hoversInPlace = hoversInPlace;
        this.maxYawTurnPerTick = maxYawTurnPerTick;
    }

    @Override
    public void m_8126_() {
        if (this.f_24981_ == Operation.MOVE_TO) {
            // Reset to WAIT first so the next tick stops unless a new wanted position arrives;
            // gravity stays off while moving.
            this.f_24981_ = Operation.WAIT;
            this.f_24974_.m_20242_(true);
            double dx = this.f_24975_ - this.f_24974_.m_20185_();
            double dy = this.f_24976_ - this.f_24974_.m_20186_();
            double dz = this.f_24977_ - this.f_24974_.m_20189_();
            double distSqr = dx * dx + dy * dy + dz * dz;
            // Within about 0.0005 blocks of the wanted position, vertical and forward input are
            // zeroed and no turning happens.
            if (distSqr < 2.500000277905201E-7) {
                this.f_24974_.m_21567_(0.0F);
                this.f_24974_.m_21564_(0.0F);
                return;
            }

            float targetYaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90.0F;
            this.f_24974_.m_146922_(this.m_24991_(this.f_24974_.m_146908_(), targetYaw, this.maxYawTurnPerTick));
            
            // Ground speed on the ground, flying speed in the air.
            float speed = this.f_24974_.m_20096_()
                    ? (float) (this.f_24978_ * this.f_24974_.m_21133_(Attributes.f_22279_))
                    : (float) (this.f_24978_ * this.f_24974_.m_21133_(Attributes.f_22280_));
            
            this.f_24974_.m_7910_(speed);

            double horiz = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dy) > 1.0E-5F || Math.abs(horiz) > 1.0E-5F) {
                // Negated so that climbing gives a negative pitch; for example, rising 1 block
                // over 1 horizontal block aims at -45 degrees, reached by at most maxPitchTurn per
                // tick.
                float targetPitch = (float) (-(Mth.m_14136_(dy, horiz) * 57.2957763671875));
                this.f_24974_.m_146926_(this.m_24991_(this.f_24974_.m_146909_(), targetPitch, this.maxPitchTurn));
                // Vertical input uses the forward speed's magnitude, signed by whether the target
                // is above or below.
                this.f_24974_.m_21567_(dy > 0.0 ? speed : -speed);
            }
        } else {
            if (!this.hoversInPlace) {
                this.f_24974_.m_20242_(false);
            }

            this.f_24974_.m_21567_(0.0F);
            this.f_24974_.m_21564_(0.0F);
        }
    }
}
