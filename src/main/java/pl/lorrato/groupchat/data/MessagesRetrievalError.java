/*
 * Reasons a message lookup can fail: bad date, id, expression, group or player.
 */
package pl.lorrato.groupchat.data;

public enum MessagesRetrievalError {
	
	INVALID_DATETIME_FORMAT,
	INVALID_MESSAGE_ID,
	INVALID_EXPRESSION,
	INVALID_GROUP,
	INVALID_PLAYER;
	
}
