/*
 * Parses an OLB server reply from its JSON text, keeping the raw text for toString and copying the
 * transaction status and its items into fields.
 */
package ve.com.megasoft.olbpos.net.rest.bean;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * Respuesta del servidor OLB, leida del cuerpo JSON.
 */
public class BeanRestClientResponse {

	private String trxStatusCode;
	private String trxStatusMsg;
	private String trxDate;
	private String trxTime;
	private String trxSequence;
	private BeanItem[] item;
	private String json;

	/**
	 * Malformed text makes the JSONObject constructor throw. Absent keys leave the strings null,
	 * and an absent "item" array leaves item null rather than empty, so callers of getItem must
	 * check for null. An array element that is not an object makes getJSONObject throw.
	 */
	public BeanRestClientResponse(String json) throws Exception {
		this.json = json;
		JSONObject obj = new JSONObject(json);
		trxStatusCode = obj.optString("trxStatusCode", null);
		trxStatusMsg = obj.optString("trxStatusMsg", null);
		trxDate = obj.optString("trxDate", null);
		trxTime = obj.optString("trxTime", null);
		trxSequence = obj.optString("trxSequence", null);
		JSONArray items = obj.optJSONArray("item");
		if (items != null) {
			item = new BeanItem[items.length()];
			for (int i = 0; i < items.length(); i++) {
				item[i] = new BeanItem(items.getJSONObject(i));
			}
		}
	}

	public String getTrxStatusCode() {
		return trxStatusCode;
	}
	public String getTrxStatusMsg() {
		return trxStatusMsg;
	}
	public String getTrxDate() {
		return trxDate;
	}
	public String getTrxTime() {
		return trxTime;
	}
	public String getTrxSequence() {
		return trxSequence;
	}
	public BeanItem[] getItem() {
		return item;
	}

	public String toString() {
		return json;
	}
}
