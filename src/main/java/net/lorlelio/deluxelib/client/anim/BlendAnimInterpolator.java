/*
 * Blends several client animations into one pose: each instance's channels are sampled at its
 * elapsed time, scaled by its share of the total weight and summed per bone and target, and the
 * sums are then applied to matching model parts.
 */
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
 * A class that provides methods to apply blended animations to a hierarchical model.
 * <p>
 * This class is marked as {@link OnlyIn} {@link Dist#CLIENT} and is designed to work with
 * animations that are blended together based on their weights.
 * <p>
 * This class is not meant to be instantiated.
 */
@OnlyIn(Dist.CLIENT)
public final class BlendAnimInterpolator {

    public static void apply(@NotNull HierarchicalModel<?> model, @NotNull List<AnimInstance> instances) {
        float totalWeight = (float) instances.stream().mapToDouble(AnimInstance::weight).sum();
        // An empty list, or weights that sum to zero or less, leaves the model unchanged, which
        // also avoids dividing by zero.
        if (totalWeight <= 0) return;

        Map<String, Map<AnimationChannel.Target, Vector3f>> accumMap = new HashMap<>();
        float invTotal = 1f / totalWeight;

        instances.forEach(ins -> processDefinition(ins, invTotal, accumMap));

        // Apply to model
        accumMap.forEach((boneName, targets) ->
                model.m_233393_(boneName).ifPresent(part ->
                        targets.forEach((target, vector) -> target.m_232247_(part, vector)))
        );
    }

    private static void processDefinition(@NotNull AnimInstance ins, float invTotal,
                                          @NotNull Map<String, Map<AnimationChannel.Target, Vector3f>> accumMap) {
        // Weights of 1 and 3 give shares of 0.25 and 0.75; a bone that only one instance animates
        // gets only that instance's share.
        float weight = ins.weight() * invTotal;

        ins.def().f_232257_().forEach((bone, channels) -> {
            Map<AnimationChannel.Target, Vector3f> targets = accumMap.computeIfAbsent(bone, k -> new HashMap<>());

            for (AnimationChannel channel : channels) {
                Vector3f vec = interpolate(channel, ins.def(), ins.accumulatedMs());
                targets.computeIfAbsent(channel.f_232211_(), t -> new Vector3f())
                        .add(vec.mul(weight));
            }
        });
    }

    @NotNull
    private static Vector3f interpolate(@NotNull AnimationChannel channel, @NotNull AnimationDefinition def, long accumMs) {
        Keyframe[] frames = channel.f_232212_();
        // Milliseconds become seconds; when f_232256_ is set, time wraps, so 2500 ms with an
        // f_232255_ of 2 gives 0.5.
        float time = accumMs / 1000f;

        if (def.f_232256_()) {
            time %= def.f_232255_();
        }

        float finalTime = time;
        // i is one less than the result of m_14049_, floored at 0, and j is the next frame, capped
        // at the last; a single keyframe gives i = j and alpha 0.
        int i = Math.max(0, Mth.m_14049_(0, frames.length, idx -> finalTime <= frames[idx].f_232283_()) - 1);
        int j = Math.min(frames.length - 1, i + 1);

        // Frames at 0 and 2 seconds with a time of 0.5 give an alpha of 0.25.
        float alpha = (j != i) ? Mth.m_14036_((time - frames[i].f_232283_()) /
                (frames[j].f_232283_() - frames[i].f_232283_()), 0f, 1f) : 0f;

        return frames[i].f_232285_().m_232222_(new Vector3f(), alpha, frames, i, j, 1f);
    }

    /**
     * Rejects instantiation, even through reflection, because every member is static.
     */
    private BlendAnimInterpolator() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
