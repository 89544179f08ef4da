package net.lorlelio.deluxelib.entity.possession;

/**
 * The movement keys held by a player controlling a possessed entity. Data only.
 */
public record PossessionInput(boolean forward, boolean backward, boolean left, boolean right,
                              boolean jump, boolean shift, boolean sprint) {}
