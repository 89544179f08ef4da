// Stand-in for the host: KeyframeAnimations, applies a clip at a time to the bones of a model.
package net.minecraft.client.animation;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public class KeyframeAnimations {
    public static void m_232319_(HierarchicalModel<?> model, AnimationDefinition definition, long accumulatedMs, float scale, Vector3f cache) {
        float seconds = accumulatedMs / 1000.0F;
        float t = definition.f_232256_() ? seconds % definition.f_232255_() : seconds;
        for (Map.Entry<String, List<AnimationChannel>> entry : definition.f_232257_().entrySet()) {
            model.m_233393_(entry.getKey()).ifPresent(part -> entry.getValue().forEach(channel -> {
                Keyframe[] keyframes = channel.f_232212_();
                int current = Math.max(0, Mth.m_14049_(0, keyframes.length, i -> t <= keyframes[i].f_232283_()) - 1);
                int target = Math.min(keyframes.length - 1, current + 1);
                Keyframe from = keyframes[current];
                Keyframe to = keyframes[target];
                float alpha = target != current
                        ? Mth.m_14036_((t - from.f_232283_()) / (to.f_232283_() - from.f_232283_()), 0.0F, 1.0F) : 0.0F;
                to.f_232285_().m_232222_(cache, alpha, keyframes, current, target, scale);
                channel.f_232211_().m_232247_(part, cache);
            }));
        }
    }
}
