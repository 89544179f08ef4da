// Stand-in for the host: GoalSelector. Stops goals that cannot continue, starts usable goals whose flags are free
// (or held by a lower-priority, interruptible goal), then ticks the running ones.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class GoalSelector {
    private static final WrappedGoal NO_GOAL = new WrappedGoal(Integer.MAX_VALUE, new Goal() {
        @Override
        public boolean m_8036_() {
            return false;
        }
    }) {
        @Override
        public boolean m_7620_() {
            return false;
        }
    };
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void m_25352_(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void m_25373_() {
        for (WrappedGoal goal : availableGoals) {
            if (goal.m_7620_() && !goal.m_8045_()) goal.m_8041_();
        }
        lockedFlags.entrySet().removeIf(entry -> !entry.getValue().m_7620_());
        availableGoals.stream().sorted(java.util.Comparator.comparingInt(WrappedGoal::m_26012_)).forEach(goal -> {
            // Minecraft also skips goals that use a disabled flag; this stub has no disabled
            // flags.
            if (goal.m_7620_() || !canReplaceAll(goal) || !goal.m_8036_()) return;
            for (Goal.Flag flag : goal.m_7684_()) {
                lockedFlags.getOrDefault(flag, NO_GOAL).m_8041_();
                lockedFlags.put(flag, goal);
            }
            goal.m_8056_();
        });
        m_186081_(true);
    }

    private boolean canReplaceAll(WrappedGoal goal) {
        for (Goal.Flag flag : goal.m_7684_()) {
            WrappedGoal holder = lockedFlags.getOrDefault(flag, NO_GOAL);
            if (holder != NO_GOAL && !holder.m_26002_(goal)) return false;
        }
        return true;
    }

    public void m_186081_(boolean forceTick) {
        for (WrappedGoal goal : availableGoals) {
            if (goal.m_7620_() && (forceTick || goal.m_183429_())) goal.m_8037_();
        }
    }

    public Stream<WrappedGoal> m_25386_() {
        return availableGoals.stream().filter(WrappedGoal::m_7620_);
    }
}
