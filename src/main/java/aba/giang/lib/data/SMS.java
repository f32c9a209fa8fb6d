/*
 * A serializable value object for one text message: the contact it belongs to, the body text, a
 * long time value, and a flag for whether it was the user's own message.
 */
package aba.giang.lib.data;

import java.io.Serializable;

public class SMS implements Serializable{
    
    private static final long serialVersionUID = 1L;
    
    private Contact contact;
    private String sms;
    private long time;
    
    /**
     * Only the four-argument constructor can set this to true. There is no setter, and the other
     * constructors leave it false.
     */
    private boolean isMe = false;
    
    /**
     * Leaves contact and sms null and time 0.
     */
    public SMS() {
    }
    
    public SMS(Contact contact, String sms, long time) {
        this.contact = contact;
        this.sms = sms;
        this.time = time;
        this.isMe = false;
    }
    
    public SMS(Contact contact, String sms, long time, boolean isMe) {
        this(contact, sms, time);
        this.isMe = isMe;
    }
    
    public Contact getContact() {
        return contact;
    }
    
    public void setContact(Contact contact) {
        this.contact = contact;
    }
    
    public String getSms() {
        return sms;
    }
    
    public void setSms(String sms) {
        this.sms = sms;
    }
    
    public long getTime() {
        return time;
    }
    
    public void setTime(long time) {
        this.time = time;
    }

    public boolean isMe() {
        return isMe;
    }
}
