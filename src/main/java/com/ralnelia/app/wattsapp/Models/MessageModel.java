/*
 * Holds one message as five strings that are set once and only read afterwards.
 */
package com.ralnelia.app.wattsapp.Models;

public class MessageModel {
    String id;
    String from;
    String subject;
    String received;
    String message;

    /**
     * The constructor takes message before received, unlike the field order, so callers pass the
     * body fourth and the received value last.
     */
    public MessageModel(String id, String from, String subject, String message, String received ) {
        this.id = id;
        this.from = from;
        this.subject = subject;
        this.received = received;
        this.message = message;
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
