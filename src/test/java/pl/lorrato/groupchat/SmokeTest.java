package pl.lorrato.groupchat;

import org.junit.jupiter.api.Test;

class SmokeTest extends ServerTestBase {
    @Test
    void helpIsShown() {
        start();
        String out = text("join Alice", "as Alice groupchat help");
        assertContains(out, "[to Alice] /groupchat create");
        out = text("as Alice groupchat create team", "stop");
        assertContains(out, "created");
    }
}
