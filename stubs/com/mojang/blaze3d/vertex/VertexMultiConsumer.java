// Stand-in for the host: VertexMultiConsumer, one consumer that sends every vertex to two.
package com.mojang.blaze3d.vertex;

public class VertexMultiConsumer {
    public static VertexConsumer m_86168_(VertexConsumer first, VertexConsumer second) {
        // The same consumer passed twice is accepted here and gets each element twice, whereas the
        // host throws IllegalArgumentException for duplicate delegates.
        return new VertexConsumer() {
            @Override
            public VertexConsumer m_5483_(double x, double y, double z) {
                first.m_5483_(x, y, z);
                second.m_5483_(x, y, z);
                return this;
            }

            @Override
            public VertexConsumer m_6122_(int r, int g, int b, int a) {
                first.m_6122_(r, g, b, a);
                second.m_6122_(r, g, b, a);
                return this;
            }

            @Override
            public VertexConsumer m_7421_(float u, float v) {
                first.m_7421_(u, v);
                second.m_7421_(u, v);
                return this;
            }

            @Override
            public VertexConsumer m_7122_(int u, int v) {
                first.m_7122_(u, v);
                second.m_7122_(u, v);
                return this;
            }

            @Override
            public VertexConsumer m_7120_(int u, int v) {
                first.m_7120_(u, v);
                second.m_7120_(u, v);
                return this;
            }

            @Override
            public VertexConsumer m_5601_(float x, float y, float z) {
                first.m_5601_(x, y, z);
                second.m_5601_(x, y, z);
                return this;
            }

            @Override
            public void m_5752_() {
                first.m_5752_();
                second.m_5752_();
            }
        };
    }
}
