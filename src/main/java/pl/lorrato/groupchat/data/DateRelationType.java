/*
 * Four ways one date can relate to another: after, before, since and to.
 */
package pl.lorrato.groupchat.data;

public enum DateRelationType {
	
	AFTER,
	BEFORE,
	SINCE,
	TO
	
}
