// Stand-in for the host: HumanoidArm.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT
}
