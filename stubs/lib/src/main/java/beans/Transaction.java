package beans;

/**
 * Stand-in for the outside message-catalogue library: one transcode of the catalogue (processing
 * code and bitmap of the private request field, in hex).
 */
public class Transaction {

	private String procCode;
	private String reqBmp;

	public Transaction(String procCode, String reqBmp) {
		this.procCode = procCode;
		this.reqBmp = reqBmp;
	}

	public String getProcCode() {
		return procCode;
	}

	public String getReqBmp() {
		return reqBmp;
	}
}
