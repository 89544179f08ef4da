package net.lorlelio.deluxelib.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker annotation for packet classes to declare their execution side.
 *
 * @see PacketContext
 * @see Side
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PacketSide {
    /**
     * Side the annotated packet is meant to run on; compare with Side.matches.
     */
    Side side();
}
