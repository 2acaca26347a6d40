/*
 * Plain holder whose fields LogDatabase.insertMessage writes to the messages columns.
 */
package model;

/**
 * A received push message as LogDatabase keeps it.
 */
public class MessageRecord {
    public String msgId;
    public String readFlag;
    public String deleteFlag;
    public String expireTime;
    public String status;
}
