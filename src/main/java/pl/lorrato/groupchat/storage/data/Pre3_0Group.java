/*
 * Mutable holder for one group read from the Pre3_0 data. A group has an int id and a UUID, a
 * short name, a description, a GroupType and an owner UUID. It also holds sets of member and
 * banned-player UUIDs. Getters return the stored sets themselves and setters keep the given
 * reference, so a change made through a returned set reaches this object. Fields start as null
 * until a setter runs.
 */
package pl.lorrato.groupchat.storage.data;

import java.util.Set;
import java.util.UUID;

import pl.lorrato.groupchat.data.GroupType;

public class Pre3_0Group {

    /**
     * A numeric int id kept alongside the UUID, while the current Storage keys groups by Long.
     */
    private int id;
    private UUID uuid;
    private String shortName;
    private String description;
    private GroupType type;
    private UUID owner;
    /**
     * Null until setMembers is called; getMembers then returns that same set instance.
     */
    private Set<UUID> members;
    private Set<UUID> bannedPlayers;

    public int getID() {
        return id;
    }

    public void setID(int newID) {
        this.id = newID;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID newUUID) {
        this.uuid = newUUID;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String new_name) {
        this.shortName = new_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String newDescription) {
        this.description = newDescription;
    }

    public GroupType getType() {
        return this.type;
    }

    public void setType(GroupType new_type) {
        this.type = new_type;
    }

    public UUID getOwner() {
        return this.owner;
    }

    public void setOwner(UUID newOwnerUUID) {
        this.owner = newOwnerUUID;
    }

    public Set<UUID> getMembers() {
        return this.members;
    }

    public void setMembers(Set<UUID> newMembers) {
        this.members = newMembers;
    }

    public Set<UUID> getBannedPlayers() {
        return this.bannedPlayers;
    }

    public void setBannedPlayers(Set<UUID> newBannedPlayers) {
        this.bannedPlayers = newBannedPlayers;
    }

}
