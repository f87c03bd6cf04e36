/*
 * Holds one group's state: id, names, description, owner, type, lock flag, and its member, ban,
 * mute and rank collections. The constructor adds the owner to the members and sets the type to
 * PUBLIC; the id stays -1 until setID is called. The helper, moderator and trusted moderator lists
 * are not stored but rebuilt by filtering the rank map on every call. The getters and setters hand
 * over the collections themselves, so changing a returned set changes the group.
 */
package pl.lorrato.groupchat.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public class Group {

	// CLASS DATA
	private Long id = -1L;
	private String shortName;
	/**
	 * Empty means no display name is set, and getDisplayName falls back to the short name.
	 */
	private String displayName = "";
	private String description = "";
	private Set<UUID> members;
	private Set<UUID> bannedPlayers;
	private Set<UUID> mutedPlayers = new HashSet<UUID>();
	/**
	 * A UUID with no entry here has no rank.
	 */
	private Map<UUID, GROUP_RANK> ranks;
	private boolean chatLocked = false;
	private UUID owner;
	private GroupType type;
	
	public Group(UUID ownerUUID, String shortName) {
		owner = ownerUUID;
		this.shortName = shortName;
		members = new HashSet<UUID>();
		ranks = new HashMap<UUID, GROUP_RANK>();
		bannedPlayers = new HashSet<UUID>();
		mutedPlayers = new HashSet<UUID>();
		chatLocked = false;
		
		// Add owner to group players
		members.add(owner);
		type = GroupType.PUBLIC; // set default group type
	}
	
	public Long getID() {
		return this.id;
	}
	
	public void setID(long new_id) {
		this.id = new_id;
	}
	
	public GroupType getType() {
		return this.type;
	}
	
	public void setType(GroupType newType) {
		this.type = newType;
	}
	
	public String getName() {
		return shortName;
	}
	
	public void setShortName(String newShortName) {
		shortName = newShortName;
	}
	
	public String getDisplayName() {
		// Example: short name "mc" with display name "" returns "mc"; with display name "Miners"
		// it returns "Miners".
		return (displayName.isEmpty() ? shortName : displayName);
	}
	
	public void setDisplayName(String newDisplayName) {
		displayName = newDisplayName;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String newDescription) {
		description = newDescription;
	}
	
	public UUID getOwner() {
		return owner;
	}
	
	public void setOwner(UUID id) {
		owner = id;
	}
	
	public Set<UUID> getMembers() {
		return members;
	}
	
	public void setMembers(Set<UUID> newMembers) {
		this.members = newMembers;
		// a rank belongs to a member: whoever leaves, is kicked or is banned loses it
		if (ranks != null && newMembers != null) ranks.keySet().retainAll(newMembers);
	}
	
	public Map<UUID, GROUP_RANK> getAllRanks() {
		return this.ranks;
	}
	
	public void setAllRanks(Map<UUID, GROUP_RANK> newRanks) {
		this.ranks = newRanks;
	}
	
	/**
	 * Scans the whole rank map on each call, so the cost grows with the number of ranked players.
	 */
	public List<UUID> getHelpers() {
		return this.ranks.entrySet().stream()
				.filter(entry -> entry.getValue() == GROUP_RANK.HELPER)
				.map(Map.Entry::getKey)
				.collect(Collectors.toList());
	}
	
	public List<UUID> getModerators() {
		return this.ranks.entrySet().stream()
				.filter(entry -> entry.getValue() == GROUP_RANK.MODERATOR)
				.map(Map.Entry::getKey)
				.collect(Collectors.toList());
	}
	
	public List<UUID> getTrustedModerators() {
		return this.ranks.entrySet().stream()
				.filter(entry -> entry.getValue() == GROUP_RANK.TRUSTED_MODERATOR)
				.map(Map.Entry::getKey)
				.collect(Collectors.toList());
	}
	
	/**
	 * Trusted moderators come first, then moderators. A UUID is a key in the map only once, so no
	 * one appears twice.
	 */
	public List<UUID> getAllModerators() {
		List<UUID> allModerators = new ArrayList<UUID>();
		allModerators.addAll(getTrustedModerators());
		allModerators.addAll(getModerators());
		return allModerators;
	}
	
	public Set<UUID> getBannedPlayers() {
		return this.bannedPlayers;
	}
	
	public void setBannedPlayers(Set<UUID> banned) {
		this.bannedPlayers = banned;
	}
	
	public boolean isBanned(UUID uuid) {
		return getBannedPlayers().contains(uuid);
	}
	
	public boolean isBanned(Player player) {
		return this.isBanned(player.getUniqueId());
	}
	
	public Set<UUID> getMutedPlayers() {
		return this.mutedPlayers;
	}
	
	public void setMutedPlayers(Set<UUID> muted) {
		this.mutedPlayers = muted;
	}
	
	public boolean isMuted(UUID uuid) {
		return getMutedPlayers().contains(uuid);
	}
	
	public boolean isMuted(Player player) {
		return this.isMuted(player.getUniqueId());
	}
	
	public boolean isMember(UUID uuid) {
		return getMembers().contains(uuid);
	}
	
	public boolean isMember(Player player) {
		return this.isMember(player.getUniqueId());
	}
	
	public boolean isModerator(UUID uuid) {
		// A trusted moderator also counts as a moderator here.
		return (getModerators().contains(uuid) || this.isTrustedModerator(uuid));
	}
	
	public boolean isModerator(Player player) {
		return (this.isModerator(player.getUniqueId()) || this.isTrustedModerator(player));
	}

	public boolean isTrustedModerator(UUID uuid) {
		return getTrustedModerators().contains(uuid);
	}
	
	public boolean isTrustedModerator(Player player) {
		return this.isTrustedModerator(player.getUniqueId());
	}
	
	public boolean isHelper(UUID uuid) {
		return getHelpers().contains(uuid);
	}
	
	public boolean isHelper(Player player) {
		return isHelper(player.getUniqueId());
	}
	
	/**
	 * While locked, the say command lets only players with rank value 2 or more, or with the
	 * bypass permission, send messages.
	 */
	public boolean isChatLocked() {
		return this.chatLocked;
	}
	
	public void setChatLocked(boolean locked) {
		this.chatLocked = locked;
	}
}
