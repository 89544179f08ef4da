// Stand-in for the host: Direction, the six block faces.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, -1),
    UP(0, 1, 0, -1),
    NORTH(0, 0, -1, 2),
    SOUTH(0, 0, 1, 0),
    WEST(-1, 0, 0, 1),
    EAST(1, 0, 0, 3);

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final int horizontalIndex;

    Direction(int stepX, int stepY, int stepZ, int horizontalIndex) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.horizontalIndex = horizontalIndex;
    }

    public int m_122429_() {
        return stepX;
    }

    public int m_122430_() {
        return stepY;
    }

    public int m_122431_() {
        return stepZ;
    }

    /** Yaw this face looks along: south 0, west 90, north 180, east 270. */
    public float m_122435_() {
        return (horizontalIndex & 3) * 90;
    }
}
