package net.lorlelio.deluxelib.client.anim;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * Writes an AnimationDefinition into a HumanoidModel's PartPoses.
 * Uses the definition's loop flag to wrap or clamp time.
 * Supports humanoid bones only.
 */
@OnlyIn(Dist.CLIENT)
public final class HumanoidPoseApplier {
    /**
     * Static helpers only; all state lives in ACTIVE.
     */
    private HumanoidPoseApplier() {}

    /**
     * Tracks the last animation applied per model so it can be cleared once playback ends.
     */
    private static final Map<HumanoidModel<?>, AnimationDefinition> ACTIVE = new WeakHashMap<>();
    
    /**
     * Maps clip bone names to humanoid parts; names not listed here are skipped by both apply and
     * clearIfNeeded. "torso" and "body" resolve to the same part, so a clip using both writes it
     * twice and the later channel wins.
     */
    private static final Map<String, Function<HumanoidModel<?>, ModelPart>> BONES = Map.of(
            "torso", m -> m.f_102810_,   // chest
            "body", m -> m.f_102810_,    // alias for the torso
            "head", m -> m.f_102808_,
            "right_arm", m -> m.f_102811_,
            "left_arm",  m -> m.f_102812_,
            "right_leg", m -> m.f_102813_,
            "left_leg",  m -> m.f_102814_
    );

    /**
     * Samples the clip at time zero, giving its first pose.
     */
    public static void applyStatic(@NotNull AnimationDefinition def, @NotNull HumanoidModel<?> model) {
        apply(def, model, 0.0f);
    }

    /**
     * Writes the clip sampled at the given seconds into the model's parts and records the clip for
     * clearIfNeeded. Non-looping clips hold their last pose past their length; a zero-length
     * looping clip is clamped instead, which avoids the modulo by zero.
     */
    public static void apply(@NotNull AnimationDefinition def, @NotNull HumanoidModel<?> model, float seconds) {
        // time sampling: wrap if the definition loops, otherwise clamp to its length
        float t = def.f_232256_() && def.f_232255_() > 0
                ? seconds % def.f_232255_()
                : Math.min(seconds, def.f_232255_());

        // One scratch vector reused for every channel; each channel's value is written out before
        // the next one overwrites it.
        Vector3f tmp = new Vector3f();
        boolean headTouched = false;

        for (var entry : def.f_232257_().entrySet()) {
            Function<HumanoidModel<?>, ModelPart> getter = BONES.get(entry.getKey());
            if (getter == null) continue;
            ModelPart part = getter.apply(model);

            // Tracked so the hat layer can be synced once after all bones are posed.
            headTouched |= (part == model.f_102808_);

            // Seed pose taken from the part's initial pose, not its current values, so repeated
            // calls do not build on the previous frame.
            PartPose base = part.m_233566_();

            // seed pos/rot/scale each frame
            for (AnimationChannel ch : entry.getValue()) {
                // Position and rotation are reset to the initial pose and scale to 1, since a pose
                // holds no scale.
                if (ch.f_232211_() == AnimationChannel.Targets.f_232250_) {
                    part.f_104200_ = base.f_171405_;
                    part.f_104201_ = base.f_171406_;
                    part.f_104202_ = base.f_171407_;
                } else if (ch.f_232211_() == AnimationChannel.Targets.f_232251_) {
                    part.f_104203_ = base.f_171408_;
                    part.f_104204_ = base.f_171409_;
                    part.f_104205_ = base.f_171410_;
                } else if (ch.f_232211_() == AnimationChannel.Targets.f_232252_) {
                    part.f_233553_ = 1.0F;
                    part.f_233554_ = 1.0F;
                    part.f_233555_ = 1.0F;
                }
            }

            for (AnimationChannel ch : entry.getValue()) {
                Keyframe[] kfs = ch.f_232212_();

                // Index of the first keyframe at or after t, or kfs.length if t is past the last
                // one. For times 0, 0.5, 1 and t = 0.7 this gives 2, so prev = 1 and next = 2.
                int i2 = Mth.m_14049_(0, kfs.length, i -> t <= kfs[i].f_232283_());
                int i1 = Math.max(0, i2 - 1);

                // The last index is clamped, so past the end prev equals next and the last
                // keyframe is held.
                int prev = i1, next = Math.min(kfs.length - 1, i1 + 1);

                Keyframe a = kfs[prev];
                Keyframe b = kfs[next];

                float span = b.f_232283_() - a.f_232283_();
                // Continuing the example, alpha = (0.7 - 0.5) / (1 - 0.5) = 0.4. When prev equals
                // next, span would be zero, so alpha is fixed at 0 to avoid dividing by it.
                float alpha = (next != prev) ? Mth.m_14036_((t - a.f_232283_()) / span, 0f, 1f) : 0f;

                b.f_232285_().m_232222_(tmp, alpha, kfs, prev, next, 1f);
                ch.f_232211_().m_232247_(part, tmp);
            }

        }

        // Keeps the hat layer aligned with the animated head.
        if (headTouched) {
            model.f_102809_.m_104315_(model.f_102808_);
        }

        ACTIVE.put(model, def);
    }

    /**
     * Resets only the position, rotation and scale of bones the last applied clip touched, then forgets
     * that clip. Calling it again, or for a model never animated, does nothing.
     */
    public static void clearIfNeeded(@NotNull HumanoidModel<?> model) {
        AnimationDefinition def = ACTIVE.remove(model);
        if (def == null) return;

        boolean headTouched = false;
        for (var entry : def.f_232257_().entrySet()) {
            Function<HumanoidModel<?>, ModelPart> getter = BONES.get(entry.getKey());
            if (getter == null) continue;

            ModelPart part = getter.apply(model);
            headTouched |= (part == model.f_102808_);

            PartPose base = part.m_233566_();
            // 清 pos/rot/scale 回 base（只重置本剪辑寫過的目標）
            for (AnimationChannel ch : entry.getValue()) {
                if (ch.f_232211_() == AnimationChannel.Targets.f_232250_) {
                    part.f_104200_ = base.f_171405_;
                    part.f_104201_ = base.f_171406_;
                    part.f_104202_ = base.f_171407_;
                } else if (ch.f_232211_() == AnimationChannel.Targets.f_232251_) {
                    part.f_104203_ = base.f_171408_;
                    part.f_104204_ = base.f_171409_;
                    part.f_104205_ = base.f_171410_;
                } else if (ch.f_232211_() == AnimationChannel.Targets.f_232252_) {
                    part.f_233553_ = 1.0F;
                    part.f_233554_ = 1.0F;
                    part.f_233555_ = 1.0F;
                }
            }
        }

        if (headTouched) {
            model.f_102809_.m_104315_(model.f_102808_);
        }
    }
}
