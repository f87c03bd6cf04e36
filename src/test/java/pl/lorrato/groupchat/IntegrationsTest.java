/*
 * Starts the server with chosen companion plug-ins and checks vanish-provider detection and
 * priority. It checks that a vanished player is hidden from invite and its tab completion unless
 * the inviter holds the bypass permission. It also checks that Essentials ignore lists block
 * invites both ways unless the config turns that off. The companions field must be set before each
 * start or restart, because companions() hands it to the base class.
 */
package pl.lorrato.groupchat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Vanish through the companion plug-ins, Essentials ignore lists. */
class IntegrationsTest extends ServerTestBase {

    /**
     * Empty by default, so an unchanged start loads no companion.
     */
    private String[] companions = new String[0];

    @Override
    protected String[] companions() {
        return companions;
    }

    /** Starts with the companions; Alice owns team, Bob and Carol are online. */
    private String startWith(String companionList, String... config) {
        // The empty check is needed because splitting an empty string yields one empty name, not
        // none.
        companions = companionList.isEmpty() ? new String[0] : companionList.split(",");
        String log = String.join("\n", start(config).output());
        run("join Alice", "join Bob", "join Carol", "as Alice groupchat create team");
        return log;
    }

    @ParameterizedTest
    @ValueSource(strings = {"PremiumVanish", "SuperVanish", "VanishNoPacket", "Essentials"})
    void vanishedPlayerLooksOffline(String provider) {
        // Each provider is detected alone and named in the startup log.
        assertContains(startWith(provider), "[GroupChat] Vanish provider found! Using " + provider);
        run("vanish Bob");
        assertContains(text("as Alice groupchat invite Bob"), "[to Alice] [GroupChat] That player is not online.");
        assertContains(text("tab Alice groupchat invite "), "[tab] Carol");
        run("perm Alice groupchat.vanishbypass true");
        assertContains(text("tab Alice groupchat invite "), "[tab] Bob, Carol");
        assertContains(text("as Alice groupchat invite Bob"), "You invited Bob to the group.");
    }

    @Test
    void providerPriorityAndNoProvider() {
        // With three candidates PremiumVanish is chosen, and Essentials still enables its own
        // separate integration.
        companions = new String[] {"Essentials", "SuperVanish", "PremiumVanish"};
        String log = String.join("\n", start().output());
        assertContains(log, "Using PremiumVanish");
        assertContains(log, "Enabled extended Essentials integration.");
        companions = new String[] {"Essentials", "VanishNoPacket"};
        // VanishNoPacket is chosen over Essentials when both are present.
        restart();
        assertContains(String.join("\n", server.output()), "Using VanishNoPacket");
        // without a provider the vanish state is not consulted by invite
        server.stop();
        assertContains(startWith(""), "Vanish provider not found! Vanish support disabled.");
        run("vanish Bob");
        assertContains(text("as Alice groupchat invite Bob"), "You invited Bob to the group.");
    }

    @Test
    void essentialsIgnoreBlocksInvitesBothWays() {
        startWith("Essentials");
        run("as Bob groupchat create crew", "ignore Bob Alice");
        // Only Bob ignores Alice, yet both invites are refused, and each is reported as an offline
        // player.
        assertContains(text("as Alice groupchat invite Bob"), "That player is not online.");
        assertContains(text("as Bob groupchat invite Alice"), "That player is not online.");
        assertContains(text("tab Alice groupchat invite "), "[tab] Carol");
        assertContains(text("as Alice groupchat invite Carol"), "You invited Carol to the group.");
        run("wait 2");
        restart("EssentialsIgnoreRespect: false");
        // Players are gone after a restart and must join again.
        run("join Alice", "join Bob");
        assertContains(text("as Alice groupchat invite Bob"), "You invited Bob to the group.");
    }

    @Test
    void offlineInviteWithVanishProvider() {
        // With offline invites allowed, a player who has quit can be invited even while a vanish
        // provider is active.
        startWith("Essentials", "AllowInvitingOfflinePlayers: true");
        run("quit Bob");
        assertContains(text("as Alice groupchat invite Bob"), "You invited Bob to the group.");
    }
}
