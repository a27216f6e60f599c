/*
 * Immutable holder for one message's id, sender, subject, body and received value, all kept as
 * strings.
 */
package com.valvovia.app.watts.Models;

public class MessageModel {
    String id , from , subject ,received ,message;

    /**
     * message comes before received here, the reverse of the field order, so callers must follow
     * this parameter list.
     */
    public MessageModel(String Id , String from , String subject ,String message,String received){
        this.id= Id;
        this.from= from;
        this.subject= subject;
        this.received= received;
        this.message= message;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }
    public String getFrom() {
        return from;
    }
    public String getReceived() {
        return received;
    }
    public String getSubject() {
        return subject;
    }
}
