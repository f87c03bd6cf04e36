/*
 * Holds per-player state that lives only while the plugin runs: which sound, sound details,
 * messages and message actions inventories the player last had, whether a sound tip was received,
 * and the messages awaiting deletion confirmation. Everything starts null or false except the
 * player UUID, which is fixed at construction.
 */
package pl.lorrato.groupchat.data;

import java.util.List;
import java.util.UUID;

import pl.lorrato.groupchat.Message;
import pl.lorrato.groupchat.inventories.MessageActionsInventory;
import pl.lorrato.groupchat.inventories.MessagesInventory;
import pl.lorrato.groupchat.inventories.SoundDetailsInventory;
import pl.lorrato.groupchat.inventories.SoundInventory;

public class PlayerTempData {
	
	private UUID playerUUID = null;
	
	/**
	 * Null until the player's first inventory of this kind is recorded.
	 */
	private SoundInventory lastSoundInventory = null;
	private SoundDetailsInventory lastSoundDetailsInventory = null;
	private MessagesInventory lastMessagesInv = null;
	private MessageActionsInventory lastMessageActionsInv = null;
	/**
	 * Starts false, so a new object reports that no sound tip has been received.
	 */
	private boolean sound_tip_received = false;
	
	/**
	 * Null means nothing is awaiting confirmation. It plays the same role as the console's field
	 * in ConsoleSenderTempData.
	 */
	private List<Message> messagesAwaitingDeletionConfirmation = null;
	
	public PlayerTempData(UUID playerUUID) {
		this.playerUUID = playerUUID;
	}
	
	public UUID getPlayerUUID() {
		return this.playerUUID;
	}
	
	public SoundInventory getLastSoundInventory() {
		return lastSoundInventory;
	}
	
	public synchronized void setLastSoundInventory(SoundInventory inv) {
		lastSoundInventory = inv;
	}
	
	public SoundDetailsInventory getLastSoundDetailsInventory() {
		return lastSoundDetailsInventory;
	}
	
	public synchronized void setLastSoundDetailsInventory(SoundDetailsInventory inv) {
		lastSoundDetailsInventory = inv;
	}
	
	public synchronized void setLastMessagesInventory(MessagesInventory inv) {
		lastMessagesInv = inv;
	}
	
	public MessagesInventory getLastMessagesInventory() {
		return lastMessagesInv;
	}
	
	public synchronized void setLastMessageActionsInventory(MessageActionsInventory inv) {
		lastMessageActionsInv = inv;
	}
	
	public MessageActionsInventory getLastMessageActionsInventory() {
		return lastMessageActionsInv;
	}
	
	public boolean hasReceivedSoundTip() {
		return sound_tip_received;
	}
	
	public synchronized void setReceivedSoundTip(boolean value) {
		sound_tip_received = value;
	}
	
	public List<Message> getMessagesAwaitingDeletionConfirmation() {
		return messagesAwaitingDeletionConfirmation;
	}
	
	public synchronized void setMessagesAwaitingDeletionConfirmation(List<Message> messages) {
		messagesAwaitingDeletionConfirmation = messages;
	}
	
}
