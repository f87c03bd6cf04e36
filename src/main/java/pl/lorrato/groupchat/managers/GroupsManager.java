/*
 * Keeps the in-memory list of groups loaded from storage and answers lookups by name, ID, owner or
 * member. It also batches group saves. Callers mark a changed group with addPendingChanges, and
 * the repeating async task started by registerSaveTask drains that queue into storage, with 100L
 * passed as both delay and period; cancelSaveTask stops the task. Adding, removing or clearing
 * groups also clears the command tab completer's group caches so that suggestions are rebuilt.
 */
package pl.lorrato.groupchat.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.UniversalScheduler;
import pl.lorrato.groupchat.data.GROUP_RANK;
import pl.lorrato.groupchat.data.Group;

public class GroupsManager {
	
private GroupChat instance;
private List<Group> groups = new ArrayList<Group>();
/**
 * Bounded to 256 entries. ArrayBlockingQueue.add throws IllegalStateException once it is full, and
 * the contains check in addPendingChanges relies on Group.equals.
 */
private volatile BlockingQueue<Group> pendingChanges = new ArrayBlockingQueue<Group>(256);
private UniversalScheduler.UniversalTask registeredTask = null;

public GroupsManager(GroupChat plugin) {
	this.instance = plugin;
}

public void loadAllGroupsFromStorage() {
	this.groups = instance.getStorage().getAllGroups();
	// Ranks are kept in their own table, so each group gets its helpers and moderators from there.
	this.groups.forEach(group -> group.setAllRanks(instance.getStorage().getGroupRanksForGroup(group.getID())));
}

public List<Group> getAllGroups() {
	return groups;
}

/**
 * Name matching ignores case, so "Team" and "team" count as the same group here and in
 * getGroup(String).
 */
public boolean groupExists(String groupName) {
	return groups.stream().anyMatch(x -> x.getName().equalsIgnoreCase(groupName));
}

public Group getGroup(String groupName) {
	for (Group group : groups)
		if (group.getName().equalsIgnoreCase(groupName))
			return group;
	return null;
}

public Group getGroup(Long groupID) {
	for (Group group : groups)
		if (group.getID().equals(groupID))
			return group;
	return null;
}

public boolean addGroup(Group group) {
	boolean added = groups.add(group);
	if (added && instance.getCommandTabCompleter() != null)
		instance.getCommandTabCompleter().clearGroupsCaches();
	return added;
}

public void removeAllGroups() {
	groups = new ArrayList<Group>();
	if (instance.getCommandTabCompleter() != null)
		instance.getCommandTabCompleter().clearGroupsCaches();
}

public boolean removeGroup(Long groupID) {
	Iterator<Group> it = groups.iterator();
	while (it.hasNext()) {
		Group group = it.next();
		if (Objects.equals(group.getID(), groupID)) {
			it.remove();
			// A queued save would otherwise write the removed group back into storage.
			pendingChanges.removeIf(pending -> Objects.equals(pending.getID(), groupID));
			if (instance.getCommandTabCompleter() != null)
				instance.getCommandTabCompleter().clearGroupsCaches();
			return true;
		}
	}
	return false;
}

public List<Group> getGroupsOwnedByPlayer(UUID playerUUID) {
	List<Group> ownedGroups = new ArrayList<Group>();
	for (Group group : groups)
		if (group.getOwner().equals(playerUUID))
			ownedGroups.add(group);
	return ownedGroups;
}

public List<Group> getGroupsWithPlayer(UUID playerUUID) {
	List<Group> memberGroups = new ArrayList<Group>();
	for (Group group : groups)
		if (group.getMembers().contains(playerUUID) || group.getOwner().equals(playerUUID))
			memberGroups.add(group);
	return memberGroups;
}

/**
 * Returns one more than the highest existing ID, or 1 when there are no groups. For IDs 3 and 7 it
 * returns 8, and after 7 is removed it returns 4.
 */
public Long getNextGroupID() {
	Long lastID = 0L;
	for (Group group : getAllGroups()) {
		if (group.getID() > lastID)
			lastID = group.getID();
	}
	return lastID + 1L;
}

public void addPendingChanges(Group group) {
	if (!pendingChanges.contains(group))
		pendingChanges.add(group);
}

public void savePendingChanges() {
	// Moves the queued groups into a snapshot, so the loop walks a fixed set while other threads
	// keep adding, and a group queued meanwhile waits for the next save.
	BlockingQueue<Group> queue = new ArrayBlockingQueue<Group>(256);
	pendingChanges.drainTo(queue);
	List<Long> already_saved = new ArrayList<Long>(); // list of groups, that have been already saved before, during this method execution (preventing multiple saves of the same group)
	for (Group group : queue) {
		// Skips a group whose ID was already saved in this pass, so two queued objects with the
		// same ID lead to only one storage write.
		if (already_saved.stream().anyMatch(x -> x.equals(group.getID())))
			continue; // the group has been previously saved in this method. do not save it again
		instance.getManagers().getStorageManager().getStorage().saveGroup(group); // save group
		// Saves the group's ranks after the group row they refer to; the copy keeps the storage loop
		// off the map that commands change on the main thread.
		instance.getManagers().getStorageManager().getStorage().setGroupRanksForGroup(group.getID(), new HashMap<UUID, GROUP_RANK>(group.getAllRanks()));
		already_saved.add(group.getID()); // add group id to already_saved list
	}
	queue.clear();
}

public void registerSaveTask() {
	registeredTask = instance.getScheduler().runAsyncTimer(() -> { savePendingChanges(); }, 100L, 100L);
}

public void cancelSaveTask() {
	if (registeredTask != null)
		registeredTask.cancel();
}

}
