/*
 * Carries the list of messages a lookup found, plus an optional error and a flag that the list
 * holds every stored message. Both the error and the flag start unset.
 */
package pl.lorrato.groupchat.data;

import java.util.List;

import pl.lorrato.groupchat.Message;

public class MessagesRetrievalResult {
	
	private boolean containsAllStoredMessages = false;
	
	private MessagesRetrievalError error = null;
	private List<Message> messages = null;
	
	public MessagesRetrievalResult(List<Message> messages) {
		this.messages = messages;
	}
	
	/**
	 * Returns this, so a result can be built in one expression: new
	 * MessagesRetrievalResult(list).withError(INVALID_GROUP).
	 */
	public MessagesRetrievalResult withError(MessagesRetrievalError error) {
		this.error = error;
		return this;
	}
	
	public MessagesRetrievalError getError() {
		return this.error;
	}
	
	public boolean hasError() {
		// Only a non-null error counts; the message list is not looked at.
		return this.getError() != null;
	}
	
	public boolean containsAllStoredMessages() {
		return this.containsAllStoredMessages;
	}
	
	public List<Message> getMessages() {
		return this.messages;
	}
	
	public void markContainsAllStoredMessages() {
		this.containsAllStoredMessages = true;
	}
	
}
