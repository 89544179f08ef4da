/*
 * Unchecked exception whose message names the animation that could not be found.
 */
package net.lorlelio.deluxelib.anim;

public class AnimationNotFoundException extends RuntimeException {

    public AnimationNotFoundException(String name) {
        super("Animation not found: " + name);
    }

}
