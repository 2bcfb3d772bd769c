package beans;

/**
 * Stand-in for the outside message-catalogue library: one message type of the transcode catalogue
 * (id, name, primary bitmap in hex, MTI).
 */
public class Message {

	private String msgid;
	private String msgName;
	private String msgBmp;
	private String msgType;

	public Message(String msgid, String msgName, String msgBmp, String msgType) {
		this.msgid = msgid;
		this.msgName = msgName;
		this.msgBmp = msgBmp;
		this.msgType = msgType;
	}

	public String getMsgid() {
		return msgid;
	}

	public String getMsgName() {
		return msgName;
	}

	public String getMsgBmp() {
		return msgBmp;
	}

	public String getMsgType() {
		return msgType;
	}
}
