// Stand-in for the host: AnimationState, a clip's play time in milliseconds, advanced by game time.
// lastTime and accumulatedTime are public here, as the mod's access transformer makes them.
package net.minecraft.world.entity;

public class AnimationState {
    private static final long STOPPED = Long.MAX_VALUE;
    public long f_216970_ = STOPPED;
    public long f_216971_;

    public void m_216977_(int tickCount) {
        this.f_216970_ = tickCount * 1000L / 20L;
        this.f_216971_ = 0L;
    }

    public void m_216973_() {
        this.f_216970_ = STOPPED;
    }

    public void m_216974_(float ageInTicks, float speed) {
        if (!m_216984_()) return;
        long now = (long) (ageInTicks * 1000.0F / 20.0F);
        this.f_216971_ += (long) ((now - f_216970_) * speed);
        this.f_216970_ = now;
    }

    public long m_216981_() {
        return f_216971_;
    }

    public boolean m_216984_() {
        return f_216970_ != STOPPED;
    }
}
