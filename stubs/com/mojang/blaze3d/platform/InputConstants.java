// Stand-in for the host: InputConstants, kinds of input keys.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }
}
