/*
 * Holds the console's list of messages that are awaiting deletion confirmation; the list is null
 * when nothing is awaiting.
 */
package pl.lorrato.groupchat.data;

import java.util.List;

import pl.lorrato.groupchat.Message;

public class ConsoleSenderTempData {
	
	/**
	 * Volatile, so a read sees the latest list set through the synchronized setter.
	 */
	private volatile List<Message> messagesAwaitingDeletionConfirmation = null;
	
	public ConsoleSenderTempData() {}
	
	public List<Message> getMessagesAwaitingDeletionConfirmation() {
		return messagesAwaitingDeletionConfirmation;
	}
	
	public synchronized void setMessagesAwaitingDeletionConfirmation(List<Message> messages) {
		messagesAwaitingDeletionConfirmation = messages;
	}
	
}
