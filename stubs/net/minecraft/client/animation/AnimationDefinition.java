// Stand-in for the host: AnimationDefinition, a clip: its length, whether it loops, and its channels per bone.
package net.minecraft.client.animation;

import java.util.List;
import java.util.Map;

public record AnimationDefinition(float f_232255_, boolean f_232256_, Map<String, List<AnimationChannel>> f_232257_) {
}
