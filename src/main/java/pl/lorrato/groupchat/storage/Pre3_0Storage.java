/*
 * Declares read-only access to groups and player settings stored in the Pre3_0 format, plus a
 * check for a connection to that database.
 */
package pl.lorrato.groupchat.storage;

import java.util.List;

import pl.lorrato.groupchat.storage.data.Pre3_0Group;
import pl.lorrato.groupchat.storage.data.Pre3_0PlayerSettings;

public interface Pre3_0Storage {

    boolean isConnectedToPre3_0Database();

    List<Pre3_0Group> getAllPre3_0Groups();

    List<Pre3_0PlayerSettings> getAllPre3_0PlayerSettings();

}
