/* Stand-in for the companion plug-in VanishNoPacket, not its real API: written for this project so the plug-in can be built and run here. */
package org.kitteh.vanish.staticaccess;

public class VanishNotLoadedException extends Exception {
    private static final long serialVersionUID = 1L;

    public VanishNotLoadedException() {
        super("VanishNoPacket is not loaded");
    }
}
