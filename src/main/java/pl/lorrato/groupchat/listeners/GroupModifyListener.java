/*
 * Records a modified group as having pending changes in the groups manager whenever a
 * GroupModifyEvent fires.
 */
package pl.lorrato.groupchat.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.events.GroupModifyEvent;

public class GroupModifyListener implements Listener {

    private GroupChat instance;

    public GroupModifyListener(GroupChat plugin) {
        this.instance = plugin;
    }

    @EventHandler 
    public void onModify(GroupModifyEvent e) {
        // Only queues the group. Saving is left to the groups manager.
        this.instance.getManagers().getGroupsManager().addPendingChanges(e.getGroup());
    }
    
}
