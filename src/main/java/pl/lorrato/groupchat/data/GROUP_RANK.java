/*
 * Ranks that can be given to members, stored per member in a group's rank map.
 */
package pl.lorrato.groupchat.data;

//Available group ranks, excluding group's owner, which haven't got assigned rank
public enum GROUP_RANK {
	
	HELPER,
	MODERATOR,
	TRUSTED_MODERATOR;
	
}
