/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package org.bukkit.help;

import org.bukkit.command.Command;

public class GenericCommandHelpTopic extends HelpTopic {
    public GenericCommandHelpTopic(Command command) {
        this.name = "/" + command.getName();
    }

    @Override
    public String toString() {
        return name;
    }
}
