package net.lorlelio.deluxelib.entity.perch;

/**
 * Declarative placement of a perched player, returned from {@link Perchable#perchPlacement()}.
 * Holds only data: the seat position and arm pose in the perched entity's body-local frame,
 * the first-person camera offset and aim, and model scales.
 */
public record PerchPlacement(
        // seat position + arm rotations, body-local
        float side, float height, float forward,
        float armXRot, float armYRot, float armZRot,
        // first-person camera offset
        float fpX, float fpY, float fpZ,
        // first-person camera rotation
        float fpXRot, float fpYRot, float fpZRot,
        // scale of the perched player's model
        float modelScale,
        // additional first-person scale
        float fpScale
) {}
