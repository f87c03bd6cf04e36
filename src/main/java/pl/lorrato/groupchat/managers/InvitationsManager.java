/*
 * Holds all invitations in memory and mirrors additions and removals to storage in batches.
 * addInvitation and removeInvitation update the list at once, queue the invitation for a later
 * save or delete, and clear the tab completer's invitation caches. The repeating async task from
 * registerSaveTask flushes both queues, always updates before deletions. Managers calls
 * loadAllFromStorage before registerSaveTask, because loading replaces the list wholesale.
 */
package pl.lorrato.groupchat.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.UniversalScheduler;
import pl.lorrato.groupchat.data.Invitation;

public class InvitationsManager {

private GroupChat plugin;
private List<Invitation> invitations = new ArrayList<Invitation>(); // list with all invitations loaded from storage
private volatile BlockingQueue<Invitation> pendingChanges = new LinkedBlockingQueue<Invitation>(); // changes are stored in this list before being added to the storage
private volatile BlockingQueue<Invitation> pendingDeletions = new LinkedBlockingQueue<Invitation>(); // invitations that have to be deleted from storage are stored in this list before being deleted
private UniversalScheduler.UniversalTask registeredTask = null;

public InvitationsManager(GroupChat plugin) {
	this.plugin = plugin;
}

public void loadAllFromStorage() {
	invitations = plugin.getManagers().getStorageManager().getStorage().getAllInvitations();
}

public List<Invitation> getAllInvitations() {
	return invitations;
}

/**
 * Matching is by UUID, and the result is a new list that the caller may change without touching
 * the stored one.
 */
public List<Invitation> getAllInvitationsForPlayer(Player player) {
	List<Invitation> result = new ArrayList<Invitation>();
	for (Invitation inv : invitations) {
		if (inv.getInvitedPlayerUUID().equals(player.getUniqueId()))
			result.add(inv);
	}
	return result;
}

public List<Invitation> getAllInvitationsFromGroup(Long groupID) {
	List<Invitation> result = new ArrayList<Invitation>();
	for (Invitation inv : invitations) {
		if (inv.getInvitingGroupID().equals(groupID))
			result.add(inv);
	}
	return result;
}

/**
 * Returns the first invitation matching both player and group, or null; isPlayerInvitedToGroup
 * builds on this.
 */
public Invitation getInvitation(UUID playerUUID, Long groupID) {
	for (Invitation inv : invitations) {
		if (inv.getInvitedPlayerUUID().equals(playerUUID) && inv.getInvitingGroupID().equals(groupID))
			return inv;
	}
	return null;
}

public boolean isPlayerInvitedToGroup(UUID playerUUID, Long groupID) {
	return (getInvitation(playerUUID, groupID) != null);
}

public void addInvitation(Invitation inv) {
	// An invitation already in the list, as judged by Invitation.equals, is ignored entirely, so
	// no second save is queued for it.
	if (!invitations.contains(inv)) {
		invitations.add(inv);
		// an invitation removed and given again before the flush is still stored: its deletion is dropped
		if (!pendingDeletions.remove(inv))
			addPendingChange(inv);
		if (plugin.getCommandTabCompleter() != null)
			plugin.getCommandTabCompleter().clearInvitationsCaches();
	}
}

public void addInvitation(UUID playerUUID, Long groupID) {
	addInvitation(new Invitation(playerUUID, groupID));
}

public void removeInvitation(Invitation inv) {
	// Only invitations still in the list are queued for deletion, so removing the same one twice
	// issues one storage delete.
	if (invitations.contains(inv)) {
		invitations.remove(inv);
		// an invitation given and removed before the flush never reached storage: its save is dropped
		if (!pendingChanges.remove(inv))
			addPendingDeletion(inv);
		if (plugin.getCommandTabCompleter() != null)
			plugin.getCommandTabCompleter().clearInvitationsCaches();
	}
}

private void addPendingChange(Invitation inv) {// add invitation to pending changes if it is not already there
	if (!pendingChanges.contains(inv))
		pendingChanges.add(inv);
}

private void addPendingDeletion(Invitation inv) {// add invitation to pending deletions if it is not already there
	if (!pendingDeletions.contains(inv))
		pendingDeletions.add(inv);
}

/**
 * Updates are flushed before deletions. An invitation added and then removed within one interval
 * is in neither queue, so storage is left without it.
 */
public void savePendingChanges() {
	savePendingUpdates();
	savePendingDeletions();
}

private void savePendingUpdates() {
	BlockingQueue<Invitation> queue = new LinkedBlockingQueue<Invitation>();
	// Moves the queued invitations into a snapshot, so the loop walks a fixed set while other
	// threads keep adding, and what they add meanwhile waits for the next flush.
	pendingChanges.drainTo(queue);
	Map<Long, UUID> already_saved = new HashMap<Long, UUID>(); // list of invitations, that have been already saved before, during this method execution (preventing multiple saves of the same invitation).
	for (Invitation inv : queue) {
		// already_saved holds one player per group ID. An invitation is skipped only when both its
		// group and its player match the entry last recorded for that group.
		if (already_saved.containsKey(inv.getInvitingGroupID())	&& already_saved.get(inv.getInvitingGroupID()).equals(inv.getInvitedPlayerUUID()))
			continue; // the invitation has been previously saved in this method. do not save it again
		plugin.getManagers().getStorageManager().getStorage().saveInvitation(inv); // save invitation
		already_saved.put(inv.getInvitingGroupID(), inv.getInvitedPlayerUUID()); // add group id and player uuid to already_saved map
	}
	queue.clear();
}

private void savePendingDeletions() {
	BlockingQueue<Invitation> queue = new LinkedBlockingQueue<Invitation>();
	// Uses the same snapshot-and-skip scheme as savePendingUpdates, keyed by group ID with the
	// player UUID as value, but calls deleteInvitation.
	pendingDeletions.drainTo(queue);
	Map<Long, UUID> already_deleted = new HashMap<Long, UUID>(); // list of invitations, that have been already deleted before, during this method execution (preventing multiple deletions of the same invitation). K: group ID, V: player UUID
	for (Invitation inv : queue) {
		if (already_deleted.containsKey(inv.getInvitingGroupID()) && already_deleted.get(inv.getInvitingGroupID()).equals(inv.getInvitedPlayerUUID()))
			continue; // the invitation has been previously deleted in this method. do not delete it again
		plugin.getManagers().getStorageManager().getStorage().deleteInvitation(inv); // delete invitation
		already_deleted.put(inv.getInvitingGroupID(), inv.getInvitedPlayerUUID()); // add group id and player uuid to already_deleted map
	}
	queue.clear();
}

public void registerSaveTask() {
	registeredTask = plugin.getScheduler().runAsyncTimer(() -> { savePendingChanges(); savePendingDeletions(); }, 100L, 100L);
}

public void cancelSaveTask() {
	if (registeredTask != null)
		registeredTask.cancel();
}

}
