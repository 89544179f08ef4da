package net.lorlelio.deluxelib.client.anim;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * Blends multiple {@link AnimationDefinition} instances onto the same
 * {@link HierarchicalModel} using weighted summing. Each animation may have
 * its own weight and playback offset. All contributions are summed per (bone,channel);
 * weights are normalised when their total exceeds 1.
 * <p>This allows several animation layers to blend without overriding each other.</p>
 */
@OnlyIn(Dist.CLIENT)
public final class KeyframeBlender {

    /**
     * Throws rather than stays empty, so reflective instantiation also fails.
     */
    private KeyframeBlender() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Blends multiple {@link AnimSample} instances onto a {@link HierarchicalModel}.
     * <p>Only channels listed in the animation will modify their corresponding bones.
     * If the combined weight exceeds 1, every contribution is scaled down proportionally.</p>
     *
     * @param model     the skeletal model to modify
     * @param instances all active animation samples with their own weights and offsets
     */
    public static void blend(@NotNull HierarchicalModel<?> model, @NotNull List<AnimSample> instances) {
        // Fast-path: no effective weight
        float totalWeight = (float) instances.stream().mapToDouble(AnimSample::weight).sum();
        // Zero or negative total weight means nothing is written, so bones keep whatever pose they
        // already had.
        if (totalWeight <= 0f) return;

        // Map structure: boneName -> channelTarget -> accumulated vector
        Map<String, Map<AnimationChannel.Target, Vector3f>> accumMap = new HashMap<>();
        // Weights are only scaled down, never up. For example, weights 0.6 and 0.9 sum to 1.5, so
        // each is scaled by 1/1.5, giving 0.4 and 0.6. Weights summing below 1 are used as is.
        float invTotal = totalWeight > 1f ? 1f / totalWeight : 1f; // keep total intensity <=1.0

        // Accumulate weighted channel vectors
        for (AnimSample sample : instances) {
            // Weighted sums are built for all samples before anything is written, so sample order
            // does not change the result.
            processDefinition(sample, invTotal, accumMap);
        }

        // Apply accumulated data to the model's bones
        accumMap.forEach((boneName, tgts) -> model.m_233393_(boneName).ifPresent(part -> tgts.forEach((tgt, vec) -> tgt.m_232247_(part, vec))));
    }

    /* ---------- helpers ---------- */

    /**
     * Processes one animation definition's contribution.
     */
    private static void processDefinition(@NotNull AnimSample s, float invTotal, @NotNull Map<String, Map<AnimationChannel.Target, Vector3f>> accumMap) {

        // Negative weights are not rejected and subtract from the sum.
        float w = s.weight() * invTotal; // normalised weight
        AnimationDefinition def = s.definition();

        // Bones are keyed by name; a name the model lacks is accumulated but later dropped when no
        // part is found.
        def.f_232257_().forEach((bone, chs) -> {
            Map<AnimationChannel.Target, Vector3f> tgts = accumMap.computeIfAbsent(bone, k -> new HashMap<>());
            for (AnimationChannel ch : chs) {
                // Get interpolated vector at the sample offset
                Vector3f vec = interpolate(ch, s.definition(), s.accumulatedMs());
                // Add weighted vector into base channels
                tgts.computeIfAbsent(ch.f_232211_(), k -> new Vector3f()).add(vec.mul(w));
            }
        });
    }

    /**
     * Returns the interpolated position/rotation/scale vector for the channel at a given time.
     */
    @NotNull
    private static Vector3f interpolate(@NotNull AnimationChannel ch, @NotNull AnimationDefinition def, long accumMs) {

        // An empty keyframe array makes the lookup below index out of range.
        Keyframe[] kfs = ch.f_232212_();

        // A non-looping clip is not clamped here; past its end the last keyframe is held by the
        // index clamp below.
        float t = accumMs / 1000f; // convert milliseconds -> seconds
        if (def.f_232256_()) { // wrap time if looping
            t %= def.f_232255_();
        }

        // Copied into an effectively final local because t is reassigned above and the lambda
        // needs a fixed value.
        float finalT = t;
        int i2 = Mth.m_14049_(0, kfs.length, i -> finalT <= kfs[i].f_232283_());
        int i1 = Math.max(0, i2 - 1);

        int prev = i1, next = Math.min(kfs.length - 1, i1 + 1);

        // Same bracketing as in HumanoidPoseApplier: the blend factor is clamped to the range 0 to
        // 1, and fixed at 0 when both keyframes are the same.
        float a = (next != prev) ? Mth.m_14036_((t - kfs[prev].f_232283_()) / (kfs[next].f_232283_() - kfs[prev].f_232283_()), 0f, 1f) : 0f;

        return kfs[next].f_232285_().m_232222_(new Vector3f(), a, kfs, prev, next, 1f);
    }
}
