/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package standin.server;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.help.HelpMap;
import org.bukkit.help.HelpTopic;

/** Keeps the help topics added at runtime. */
public class StandInHelpMap implements HelpMap {
    private final List<HelpTopic> topics = new ArrayList<>();

    @Override
    public synchronized void addTopic(HelpTopic topic) {
        topics.add(topic);
    }

    public synchronized List<HelpTopic> topics() {
        return new ArrayList<>(topics);
    }
}
