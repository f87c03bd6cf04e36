/*
 * Answers questions about groups by reading the groups manager and per-player settings, and
 * delivers group chat messages. messageAllGroupMembers filters each member by the exclusion list,
 * their active groups, online status and message toggle. It then sends the prefixed message and
 * possibly a notification sound plus a one-time tip. The rank helpers map owner, trusted
 * moderator, moderator and helper to 4 down to 1, so that isTargetProtectedByRank can compare
 * actor and target. A UUID set shared across calls records who has already caused the
 * unknown-sound warning, so each player is logged about it once per instance of this class.
 */
package pl.lorrato.groupchat.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.GroupType;
import pl.lorrato.groupchat.data.PlayerSettings;
import pl.lorrato.groupchat.data.PlayerTempData;
import pl.lorrato.groupchat.sound.SoundConfiguration;

public class GroupUtils {

    private GroupChat instance;
    /**
     * Grows by one UUID for each player warned about an unknown sound, and nothing in this class
     * removes entries.
     */
    private Set<UUID> playerSoundConfigurationWarningsSent;

    public GroupUtils(GroupChat plugin) {
        instance = plugin;
        playerSoundConfigurationWarningsSent = new HashSet<UUID>();
    }

    private boolean wasPlayerSoundConfigurationWarningSent(UUID playerUUID) {
        return playerSoundConfigurationWarningsSent.contains(playerUUID);
    }

    private void setPlayerSoundConfigurationWarningSent(UUID playerUUID) {
        playerSoundConfigurationWarningsSent.add(playerUUID);
    }

    public String getGroupTypeFormatted(GroupType groupType) {
        // A null groupType throws from the switch. Any constant other than PUBLIC or PRIVATE
        // yields the INFO_ERROR text.
        switch (groupType) {
            case PUBLIC: {
                return instance.getMessages().GROUP_TYPE_PUBLIC;
            }
            case PRIVATE: {
                return instance.getMessages().GROUP_TYPE_PRIVATE;
            }
            default: {
                return instance.getMessages().INFO_ERROR;
            }
        }
    }

    public void messageAllGroupMembers(CommandSender sender, Group group, List<UUID> excludedMembers, String message) {
        // Read once before the loop, so every recipient in this call is judged by the same
        // setting.
        boolean each_sound_requires_permission = instance.getSettings().EACH_NOTIFICATION_SOUND_REQUIRES_PERMISSION;
        for (UUID groupMember : group.getMembers()) {
            if (excludedMembers.contains(groupMember)) {
                continue;
            }
            // Skips members who have not activated this group for messages. contains compares with
            // equals against the groups looked up by ID in getPlayerActiveMessagesGroups, so the
            // match depends on how Group compares.
            if (!getPlayerActiveMessagesGroups(groupMember).contains(group)) {
                continue;
            }
            // Skips offline members, for whom Bukkit.getPlayer returns null.
            if (Bukkit.getPlayer(groupMember) == null) {
                continue;
            }
            Player recipient = Bukkit.getPlayer(groupMember);
            UUID recipientUUID = recipient.getUniqueId();
            PlayerSettings recipientSettings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(recipientUUID);
            // A player who has disabled messages gets neither the text nor a sound.
            if (!recipientSettings.areMessagesEnabled()) {
                continue;
            }

            // The prefix is GROUP_PREFIX with its <group> placeholder replaced by the group's
            // short name.
            instance.getMessenger().sendMessageWithCustomPrefix(recipient, message, instance.getMessages().GROUP_PREFIX.replace("<group>", group.getName()));
            SoundConfiguration soundConfiguration = instance.getManagers().getSoundConfigurationsManager().getConfiguration(recipientSettings.getMessageNotificationSoundNumber());
            // If the sound is enabled but its number maps to no configuration, the message has
            // already gone out, but the sound and tip are skipped. The warning is logged only the
            // first time for that player.
            if (recipientSettings.isMessageNotificationSoundEnabled() && (soundConfiguration == null)) {
                if (!wasPlayerSoundConfigurationWarningSent(recipientUUID)) {
                    instance.getLogger().warning("Player " + recipient.getName() + " is using unknown message notification sound with ID " + recipientSettings.getMessageNotificationSoundNumber());
                    setPlayerSoundConfigurationWarningSent(recipientUUID);
                }
                continue;
            }

            // The sound plays only if the player has enabled it and, when the global setting
            // demands it, also holds groupchat.sound.
            boolean send_sound = recipientSettings.isMessageNotificationSoundEnabled() && (!each_sound_requires_permission || recipient.hasPermission("groupchat.sound"));
            // When a sender is given, the sender never hears a sound for their own message; the
            // check compares object references.
            if (sender != null) {
                send_sound = send_sound && (recipient != sender);
            }

            if (send_sound) {
                instance.getSoundPlayer().play(recipient, soundConfiguration);
                if (instance.getSettings().PLUGIN_TIPS && recipientSettings.arePluginTipsEnabled()) {
                    // Mode 1 tracks the tip in temporary per-player data, so it shows once for as
                    // long as that data lasts. Any other mode counts tips in the player settings,
                    // shows the tip while the count is below 1, and schedules a settings-modify
                    // event on the next tick.
                    if (instance.getSettings().PLUGIN_TIPS_MODE == 1) {
                        PlayerTempData recipientTempData = instance.getManagers().getPlayerTempDataManager().getData(recipient.getUniqueId());
                        if (!recipientTempData.hasReceivedSoundTip()) {
                            instance.getMessenger().sendMessage(recipient, instance.getMessages().INFO_SOUND_CHANGE_TIP);
                            recipientTempData.setReceivedSoundTip(true);
                        }
                    } else {
                        int recipientSoundTipsCount = recipientSettings.getNotificationSoundTipsCount();
                        if (recipientSoundTipsCount < 1) {
                            instance.getMessenger().sendMessage(recipient, instance.getMessages().INFO_SOUND_CHANGE_TIP);
                            recipientSettings.setNotificationSoundTipsCount(recipientSoundTipsCount + 1);
                            instance.getUtils().getMainUtils().sendPlayerSettingsModifyEventOnNextTick(recipientSettings);
                        }
                    }
                }
            }
        }
    }

    /**
     * The shorter overloads default the sender to null, which means nobody is spared the sound,
     * and default the excluded list to an empty list.
     */
    public void messageAllGroupMembers(CommandSender sender, Group group, String message) {
        messageAllGroupMembers(sender, group, new ArrayList<UUID>(), message);
    }

    public void messageAllGroupMembers(Group group, List<UUID> excludedMembers, String message) {
        messageAllGroupMembers(null, group, excludedMembers, message);
    }

    public void messageAllGroupMembers(Group group, String message) {
        messageAllGroupMembers(null, group, new ArrayList<UUID>(), message);
    }

    /**
     * Scans every group in turn, so the cost grows with the total number of groups.
     */
    public List<Group> getAllPlayerGroups(UUID playerID) {
        List<Group> groups = new ArrayList<>();
        for (Group group : instance.getManagers().getGroupsManager().getAllGroups()) {
            if (group.isMember(playerID)) {
                groups.add(group);
            }
        }
        return groups;
    }

    public List<Group> getAllPlayerGroups(Player player) {
        return getAllPlayerGroups(player.getUniqueId());
    }

    public Group getPlayerCurrentGroup(UUID playerUUID) {
        // Returns whatever getGroup returns for the stored current group ID. The tab completers
        // treat a null result as having no current group.
        Long currentGroupID = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(playerUUID).getCurrentGroupID();
        return instance.getManagers().getGroupsManager().getGroup(currentGroupID);
    }

    public Group getPlayerCurrentGroup(Player player) {
        return getPlayerCurrentGroup(player.getUniqueId());
    }

    public boolean isPlayerMemberInGroup(UUID uuid, Long groupID) {
        Group group = instance.getManagers().getGroupsManager().getGroup(groupID);
        // An unknown group ID gives false rather than an error.
        if (group != null && group.getMembers().contains(uuid)) {
            return true;
        }
        return false;
    }

    public boolean isPlayerMemberInGroup(Player player, Long groupID) {
        return isPlayerMemberInGroup(player.getUniqueId(), groupID);
    }

    public boolean isPlayerOwnerInGroup(UUID uuid, Group group) {
        // Requires a non-null group with a set owner, since equals is called on the owner
        // directly.
        return group.getOwner().equals(uuid);
    }

    public boolean isPlayerOwnerInGroup(Player player, Group group) {
        return isPlayerOwnerInGroup(player.getUniqueId(), group);
    }

    public boolean isPlayerModeratorOrOwner(UUID playerUUID, Group group) {
        if (group == null) {
            return false;
        }
        // The owner counts even if not listed as a moderator; anyone else depends on
        // group.isModerator.
        if (group.getOwner() != null && group.getOwner().equals(playerUUID)) {
            return true;
        }
        return group.isModerator(playerUUID);
    }

    public boolean isPlayerModeratorOrOwner(Player player, Group group) {
        return isPlayerModeratorOrOwner(player.getUniqueId(), group);
    }

    // Owner 4, trusted moderator 3, moderator 2, helper 1, anyone else 0
    public int getPlayerRankValue(UUID playerUUID, Group group) {
        // Checks run from the highest rank down, so a player holding several roles gets the
        // highest value. A null group gives 0 for everyone.
        if (group == null) {
            return 0;
        }
        if (group.getOwner() != null && group.getOwner().equals(playerUUID)) {
            return 4;
        }
        if (group.isTrustedModerator(playerUUID)) {
            return 3;
        }
        if (group.isModerator(playerUUID)) {
            return 2;
        }
        if (group.isHelper(playerUUID)) {
            return 1;
        }
        return 0;
    }

    /**
     * True when the target's rank is at least the actor's, so equal ranks protect each other. A
     * moderator (2) cannot act on another moderator (2) but can act on a helper (1). A null group
     * protects every target.
     */
    public boolean isTargetProtectedByRank(UUID actorUUID, UUID targetUUID, Group group) {
        if (group == null) {
            return true;
        }
        int actorRank = getPlayerRankValue(actorUUID, group);
        int targetRank = getPlayerRankValue(targetUUID, group);
        return targetRank >= actorRank;
    }

    public List<Group> getPlayerActiveMessagesGroups(UUID playerUUID) {
        List<Group> playerActiveMessagesGroups = new ArrayList<>();
        // Looks up each stored active group ID and adds whatever getGroup returns for it, with no
        // filtering.
        for (Long groupID : instance.getManagers().getPlayerSettingsManager().getPlayerSettings(playerUUID).getActiveGroups()) {
            playerActiveMessagesGroups.add(instance.getManagers().getGroupsManager().getGroup(groupID));
        }
        return playerActiveMessagesGroups;
    }

    public List<String> getGroupMemberNames(Group group) {
        List<String> memberNames = new ArrayList<>();
        for (UUID memberUUID : group.getMembers()) {
            // Leaves out members whose name cannot be resolved, so the list can be shorter than
            // the member count.
            String name = instance.getUtils().getMainUtils().getPlayerNameFromUUID(memberUUID);
            if (name != null) {
                memberNames.add(name);
            }
        }
        return memberNames;
    }

    public void sendGroupInfo(CommandSender sender, Group group) {
        List<String> members = getGroupMemberNames(group);
        StringBuilder membersList = new StringBuilder();
        Iterator<String> it = members.iterator();
        // Picks tag-style colours such as <green> or legacy ampersand codes according to
        // MODERN_CHAT_FORMATTING.
        String greenColor = instance.getSettings().MODERN_CHAT_FORMATTING ? "<green>" : "&a";
        String whiteColor = instance.getSettings().MODERN_CHAT_FORMATTING ? "<white>" : "&f";
        // With two members this builds "<green>Alex<white>, <green>Bob"; no separator follows the
        // last name.
        while (it.hasNext()) {
            String member = it.next();
            membersList.append(greenColor + member);
            if (it.hasNext()) {
                membersList.append(whiteColor + ", ");
            }
        }
        List<String> infoMessage = instance.getMessages().INFO_GROUP_INFO;
        String ownerName = instance.getUtils().getMainUtils().getPlayerNameFromUUID(group.getOwner());
        // Falls back to the UUID text when the owner's name cannot be resolved.
        if (ownerName == null) ownerName = group.getOwner().toString();
        for (String line : infoMessage) {
            // <memberscount> uses the raw member total, which can exceed the number of names in
            // <memberslist> when some names do not resolve.
            line = line.replace("<shortname>", group.getName())
                    .replace("<displayname>", group.getDisplayName())
                    .replace("<memberscount>", String.valueOf(group.getMembers().size()))
                    .replace("<type>", getGroupTypeFormatted(group.getType()))
                    .replace("<owner>", ownerName)
                    .replace("<memberslist>", membersList.toString())
                    .replace("<description>", group.getDescription());
            // Sends each template line separately with an empty prefix.
            instance.getMessenger().sendMessageWithCustomPrefix(sender, line, "");
        }
    }
}
