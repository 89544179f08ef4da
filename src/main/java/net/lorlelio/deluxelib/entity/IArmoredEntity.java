/*
 * Declares a readable and writable armored flag for implementing types.
 */
package net.lorlelio.deluxelib.entity;

public interface IArmoredEntity {
    boolean isArmored();
    void setArmored(boolean armored);
}
