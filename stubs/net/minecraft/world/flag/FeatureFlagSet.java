// Stand-in for the host: FeatureFlagSet, the enabled experimental features (none here).
package net.minecraft.world.flag;

public class FeatureFlagSet {
}
