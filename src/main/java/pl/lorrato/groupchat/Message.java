/*
 * Data holder for one group chat message: its id, sender UUID, group id, send date and text
 * content, with getters and synchronized setters.
 */
package pl.lorrato.groupchat;

import java.util.UUID;

public class Message {
    private Long id;
    private UUID sender_uuid; //UUID gracza, który wysłał wiadomość
    private Long group_id; //ID grupy
    private long date; //data wysłania wiadomości
    private String message_content;

    /**
     * The date is passed as a Long and unboxed into a primitive field, so passing null throws
     * NullPointerException.
     */
    public Message(UUID sender_uuid, Long group_id, Long date, String content){
        // -1 marks an id that has not been assigned yet; the second constructor overwrites it at
        // once, and setId can replace it later.
        this.id = -1L;
        this.sender_uuid = sender_uuid;
        this.group_id = group_id;
        this.date = date;
        this.message_content = content;
    }
    public Message(Long id, UUID sender_uuid, Long group_id, Long date, String content){
        this(sender_uuid, group_id, date, content);
        this.id = id;
    }

    public Long getId(){return this.id;}
    public void setId(Long new_id){this.id = new_id;}
    public UUID getSenderUUID(){ return this.sender_uuid; }
    public Long getGroupID(){ return this.group_id; }
    public long getDate(){ return this.date; }
    public String getMessageContent(){ return this.message_content; }
    public synchronized void setSenderUUID(UUID uuid){ this.sender_uuid = uuid; }
    public synchronized void setGroupID(Long new_group_id){ this.group_id = new_group_id; }
    public synchronized void setDate(long date){ this.date = date; }
    public synchronized void setMessageContent(String content) { this.message_content = content; }
}
