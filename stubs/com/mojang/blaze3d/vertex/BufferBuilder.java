// Stand-in for the host: BufferBuilder. Nothing is uploaded: it counts the vertices it is sent and keeps the last
// position, which is what a frame reports.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    private int vertexCount;
    private final Vector3f current = new Vector3f();
    private final Vector3f last = new Vector3f();

    /** Nothing is allocated here, so the capacity a real buffer would reserve is not kept. */
    public BufferBuilder(int capacity) {
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        current.set((float) x, (float) y, (float) z);
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    @Override
    public void m_5752_() {
        ++vertexCount;
        last.set(current);
    }

    public int vertexCount() {
        return vertexCount;
    }

    public Vector3f lastVertex() {
        return new Vector3f(last);
    }

    /** Starts the next frame empty. */
    public void clear() {
        vertexCount = 0;
        last.zero();
    }
}
