/*
 * Keeps at most one pending group invitation per player, mapping each Player to the inviting
 * group's ID; adding another invitation replaces the earlier one.
 */
package pl.lorrato.groupchat.staticutils;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class InvitationsManager {
	private Map<Player, Long> invitations;
	
	public InvitationsManager() {
		this.invitations = new HashMap<Player, Long>();
	}
	
	/**
	 * Returns null when the player has no pending invitation.
	 */
	public Long getGroupInvitation(Player player) {
		if(invitations.containsKey(player)) {
			return invitations.get(player);
		}
		return null;
	}
	
	public void addInvitation(Player player, Long invitingGroupID) {
		invitations.put(player, invitingGroupID);
	}
	
	public void deleteLastInvitation(Player player) {
		invitations.remove(player);
	}
	
}
