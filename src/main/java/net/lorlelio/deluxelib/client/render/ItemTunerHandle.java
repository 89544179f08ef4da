/*
 * Flags an item render state as a target of the item display tuner.
 */
package net.lorlelio.deluxelib.client.render;

public interface ItemTunerHandle {
    void deluxelib$setTuned(boolean tuned);
    boolean deluxelib$isTuned();
}
