/*
 * Mutable holder for one player's Pre3_0 settings. Its current group and active groups are
 * referenced by UUID, while current PlayerSettings uses numeric group IDs.
 */
package pl.lorrato.groupchat.storage.data;

import java.util.Set;
import java.util.UUID;

public class Pre3_0PlayerSettings {

    private UUID PLAYER_UUID;
    private UUID CURRENT_GROUP_UUID;
    /**
     * Returned and stored by reference, so edits through getActiveGroups change this object.
     */
    private Set<UUID> ACTIVE_GROUPS;

    public UUID getPlayerUUID() {
        return this.PLAYER_UUID;
    }

    public void setPlayerUUID(UUID new_player_uuid) {
        this.PLAYER_UUID = new_player_uuid;
    }

    public UUID getCurrentGroupUUID() {
        return this.CURRENT_GROUP_UUID;
    }

    public void setCurrentGroupUUID(UUID new_current_group_uuid) {
        this.CURRENT_GROUP_UUID = new_current_group_uuid;
    }

    public Set<UUID> getActiveGroups() {
        return this.ACTIVE_GROUPS;
    }

    public void setActiveGroups(Set<UUID> new_active_groups) {
        this.ACTIVE_GROUPS = new_active_groups;
    }

}
