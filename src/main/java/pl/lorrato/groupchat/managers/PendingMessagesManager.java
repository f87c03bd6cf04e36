/*
 * Buffers chat messages in memory and writes them to storage in batches from a repeating
 * asynchronous task. Every access to the buffer locks the list object itself, so adds and removes
 * from other threads never overlap a flush. startSaveTask schedules the flush and cancelSaveTask
 * stops it.
 */
package pl.lorrato.groupchat.managers;

import java.util.ArrayList;
import java.util.List;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.Message;
import pl.lorrato.groupchat.UniversalScheduler;

/**
 * Menadżer, który zajmuje się synchronicznym buforowaniem wiadomości i ich
 * asynchronicznym zapisem do systemu składowania.
 */
public class PendingMessagesManager {

    // ---------------------------------------
    // FIELDS
    // ---------------------------------------
    /**
     * Synchronicznie (w asynchronicznym tasku) zarządzana lista do
     * {@link Message}-y
     */
    private List<Message> pending_messages = new ArrayList<>();

    private GroupChat instance = null;

    private UniversalScheduler.UniversalTask task = null;

    // ---------------------------------------
    // CONSTRUCTORS
    // ---------------------------------------
    public PendingMessagesManager(GroupChat plugin) {
        instance = plugin;
    }

    /**
     * Returns the internal list itself, not a copy, while the other methods here lock on it.
     */
    public List<Message> getPendingMessages() {
        return this.pending_messages;
    }

    /**
     * synchronicznie dodaje wiadomość do listy {@link List}, jeśli jeszcze jej
     * tam nie ma
     */
    public void addPendingMessage(Message message) {
        // The duplicate check and the add happen under one lock, so two threads cannot both queue
        // the same message; duplicates are judged by Message's own equality.
        synchronized (pending_messages) {
            if (!pending_messages.contains(message)) {
                pending_messages.add(message);
            }
        }
    }

    /**
     * synchronicznie usuwa wiadomość z listy {@link List}
     */
    public void removePendingMessage(Message message) {
        synchronized (pending_messages) {
            pending_messages.remove(message);
        }
    }

    /**
     * Przesyła wiadomości do systemu skladowania i czyści listę
     * {@code pending_messages}
     */
    public void savePendingMessagesToStorage() {
        synchronized (pending_messages) {
            // Saving runs while the lock is held, so new messages wait until the whole batch is
            // stored; if saveMessage throws, clear is skipped and the list stays queued.
            pending_messages.forEach(message -> {
                instance.getStorage().saveMessage(message);
            });
            pending_messages.clear();
        }
    }

    public void startSaveTask() {
        task = instance.getScheduler().runAsyncTimer(() -> {
            // Seconds times 20 gives server ticks for both the first delay and the period; a
            // 30-second interval means 600 ticks.
            savePendingMessagesToStorage();
        }, instance.getSettings().MESSAGE_SAVE_INTERVAL_SECONDS * 20, instance.getSettings().MESSAGE_SAVE_INTERVAL_SECONDS * 20);
    }

    public void cancelSaveTask() {
        // The null check covers a cancel before any start, and isCancelled avoids cancelling
        // twice.
        if (task != null && !task.isCancelled()) {
            task.cancel();
        }
    }

}
