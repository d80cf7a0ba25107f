package th.or.qualetro.livechat.Models;

/**
 * One frame of the chat socket, filled by Gson. sender is "agent", "client" or "automessage";
 * realtime is true while the sender is still typing text, false for a final message.
 */
public class RealTimeText {
    private String sender;
    private String text;
    private String type;
    private boolean realtime;

    public String getSender() {
        return sender;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public boolean isRealtime() {
        return realtime;
    }
}
