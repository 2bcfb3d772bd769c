/*
 * Builds the JSON body of a request to the OLB server from fields filled by setters. toJsonString
 * writes each string field with putOpt, so unset ones are omitted. It adds trxOriginalOLBId only
 * when that field was set to zero or more, and always ends with an "item" array built from the
 * non-null BeanItem entries. toString returns that same JSON, or the default object text if
 * serialization throws.
 */
package ve.com.megasoft.olbpos.net.rest.bean;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Peticion al servidor OLB. Se envia como JSON con los nombres de las propiedades; trxCode
 * indica la operacion (consulta, pago, anulacion o reverso).
 */
public class BeanRestClientRequest {

	private String comId;
	private String acqId;
	private String acqChannel;
	private String acqTerminal;
	private String acqInterface;
	private String acqOffice;
	private String trxDate;
	private String trxTime;
	private String trxBatch;
	private String trxSequence;
	private String trxCode;
	private String trxAccountType;
	private String trxAccountCode;
	private String customerId;
	private String trxPaySequence;
	private String trxPayAuth;
	/**
	 * -1 means no original transaction; any value from 0 up is sent.
	 */
	private long trxOriginalOLBId = -1;
	private String trxOriginalSequence;
	private String trxOriginalDate;
	private String trxOriginalTime;
	private String trxOriginalAuth;
	private BeanItem[] item;

	public String toJsonString() throws JSONException {
		JSONObject json = new JSONObject();
		json.putOpt("comId", comId);
		json.putOpt("acqId", acqId);
		json.putOpt("acqChannel", acqChannel);
		json.putOpt("acqTerminal", acqTerminal);
		json.putOpt("acqInterface", acqInterface);
		json.putOpt("acqOffice", acqOffice);
		json.putOpt("trxDate", trxDate);
		json.putOpt("trxTime", trxTime);
		json.putOpt("trxBatch", trxBatch);
		json.putOpt("trxSequence", trxSequence);
		json.putOpt("trxCode", trxCode);
		json.putOpt("trxAccountType", trxAccountType);
		json.putOpt("trxAccountCode", trxAccountCode);
		json.putOpt("customerId", customerId);
		json.putOpt("trxPaySequence", trxPaySequence);
		json.putOpt("trxPayAuth", trxPayAuth);
		// The test is > -1, so an id of 0 is written while the default -1 is left out.
		if (trxOriginalOLBId > -1) {
			json.put("trxOriginalOLBId", trxOriginalOLBId);
		}
		json.putOpt("trxOriginalSequence", trxOriginalSequence);
		json.putOpt("trxOriginalDate", trxOriginalDate);
		json.putOpt("trxOriginalTime", trxOriginalTime);
		json.putOpt("trxOriginalAuth", trxOriginalAuth);
		// The array is written even when item is null or all its entries are null, giving
		// "item":[]. For {a, null, b} it holds two objects, a then b, in array order.
		JSONArray items = new JSONArray();
		if (item != null) {
			for (int i = 0; i < item.length; i++) {
				if (item[i] != null) {
					// Each item contributes only its sent fields, through BeanItem.toJson.
					items.put(item[i].toJson());
				}
			}
		}
		json.put("item", items);
		return json.toString();
	}

	public void setComId(String comId) {
		this.comId = comId;
	}
	public void setAcqId(String acqId) {
		this.acqId = acqId;
	}
	public void setAcqChannel(String acqChannel) {
		this.acqChannel = acqChannel;
	}
	public String getAcqTerminal() {
		return acqTerminal;
	}
	public void setAcqTerminal(String acqTerminal) {
		this.acqTerminal = acqTerminal;
	}
	public void setAcqInterface(String acqInterface) {
		this.acqInterface = acqInterface;
	}
	public void setAcqOffice(String acqOffice) {
		this.acqOffice = acqOffice;
	}
	public void setTrxDate(String trxDate) {
		this.trxDate = trxDate;
	}
	public void setTrxTime(String trxTime) {
		this.trxTime = trxTime;
	}
	public void setTrxBatch(String trxBatch) {
		this.trxBatch = trxBatch;
	}
	public String getTrxSequence() {
		return trxSequence;
	}
	public void setTrxSequence(String trxSequence) {
		this.trxSequence = trxSequence;
	}
	public void setTrxCode(String trxCode) {
		this.trxCode = trxCode;
	}
	public void setTrxAccountType(String trxAccountType) {
		this.trxAccountType = trxAccountType;
	}
	public void setTrxAccountCode(String trxAccountCode) {
		this.trxAccountCode = trxAccountCode;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public void setTrxPaySequence(String trxPaySequence) {
		this.trxPaySequence = trxPaySequence;
	}
	public void setTrxPayAuth(String trxPayAuth) {
		this.trxPayAuth = trxPayAuth;
	}
	public void setTrxOriginalOLBId(long trxOriginalOLBId) {
		this.trxOriginalOLBId = trxOriginalOLBId;
	}
	public void setTrxOriginalSequence(String trxOriginalSequence) {
		this.trxOriginalSequence = trxOriginalSequence;
	}
	public void setTrxOriginalDate(String trxOriginalDate) {
		this.trxOriginalDate = trxOriginalDate;
	}
	public void setTrxOriginalTime(String trxOriginalTime) {
		this.trxOriginalTime = trxOriginalTime;
	}
	public void setTrxOriginalAuth(String trxOriginalAuth) {
		this.trxOriginalAuth = trxOriginalAuth;
	}
	public void setItem(BeanItem[] item) {
		this.item = item;
	}

	/**
	 * Serialization failures are caught here, so logging a request does not throw.
	 */
	public String toString() {
		try {
			return toJsonString();
		} catch (JSONException e) {
			return super.toString();
		}
	}
}
