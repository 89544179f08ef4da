// Stand-in for the host: DefaultVertexFormat.
package com.mojang.blaze3d.vertex;

import java.util.List;

/**
 * Formats here hold only element names, without the element types and byte sizes the host's
 * formats carry.
 */
public class DefaultVertexFormat {
    public static final VertexFormat f_85817_ = new VertexFormat(List.of("Position", "UV0"));
    public static final VertexFormat f_85812_ = new VertexFormat(List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"));
}
