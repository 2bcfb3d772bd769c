/*
 * Carries one service line of an OLB request or response and converts it to and from Jettison
 * JSON. The JSON constructor fills every field, sent and received, from a response object. toJson
 * writes only the sent fields and the parameter map, so a bean read from a response and written
 * back loses its status, authorization and balances. toString goes through toJson and falls back
 * to the default object text if serializing fails.
 */
package ve.com.megasoft.olbpos.net.rest.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Item (un servicio) de una peticion o respuesta del servidor OLB. Los nombres JSON son los de
 * las propiedades.
 */
public class BeanItem implements Serializable {

	private static final long serialVersionUID = 1L;

	// Enviados
	private String providerId;
	private String providerService;
	private String providerItem;
	private String providerAmount;
	private String providerAmountType;
	/**
	 * Extra name/value pairs sent under "parameters". It stays null until addParameter,
	 * setParameters or a response carrying that object fills it, and while it is null no
	 * "parameters" key is written.
	 */
	private Map parameters;

	// Recibidos
	private long olbID = -1;
	private String statusCode;
	private String statusMsg;
	private String providerResponseCode;
	private String providerMessage;
	private String providerAuth;
	private String providerBalanceOver;
	private String providerBalancePartial;
	private String providerBalanceTotal;

	public BeanItem() {
	}

	/**
	 * Missing keys leave the String fields null and olbID at -1, since every read passes an
	 * explicit default. When the "parameters" object is present, it is copied key by key into a
	 * new HashMap, with each value read through getString.
	 */
	public BeanItem(JSONObject json) throws JSONException {
		providerId = json.optString("providerId", null);
		providerService = json.optString("providerService", null);
		providerItem = json.optString("providerItem", null);
		providerAmount = json.optString("providerAmount", null);
		providerAmountType = json.optString("providerAmountType", null);
		olbID = json.optLong("olbID", -1);
		statusCode = json.optString("statusCode", null);
		statusMsg = json.optString("statusMsg", null);
		providerResponseCode = json.optString("providerResponseCode", null);
		providerMessage = json.optString("providerMessage", null);
		providerAuth = json.optString("providerAuth", null);
		providerBalanceOver = json.optString("providerBalanceOver", null);
		providerBalancePartial = json.optString("providerBalancePartial", null);
		providerBalanceTotal = json.optString("providerBalanceTotal", null);
		JSONObject params = json.optJSONObject("parameters");
		if (params != null) {
			parameters = new HashMap();
			Iterator it = params.keys();
			while (it.hasNext()) {
				String clave = (String) it.next();
				parameters.put(clave, params.getString(clave));
			}
		}
	}

	/**
	 * putOpt leaves out keys whose value is null, so unset fields do not appear; received fields
	 * such as statusCode are never written here.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.putOpt("providerId", providerId);
		json.putOpt("providerService", providerService);
		json.putOpt("providerItem", providerItem);
		json.putOpt("providerAmount", providerAmount);
		json.putOpt("providerAmountType", providerAmountType);
		if (parameters != null) {
			JSONObject params = new JSONObject();
			Iterator it = parameters.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				// Keys are turned to text with String.valueOf, and putOpt skips a null value, so a
				// map of {"a"=null} yields an empty parameters object.
				params.putOpt(String.valueOf(e.getKey()), e.getValue());
			}
			json.put("parameters", params);
		}
		return json;
	}

	/**
	 * Creates the map lazily on first use; a repeated name replaces the earlier value.
	 */
	public void addParameter(String nombre, String valor) {
		if (parameters == null) {
			parameters = new HashMap();
		}
		parameters.put(nombre, valor);
	}

	public String getProviderId() {
		return providerId;
	}
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}
	public String getProviderService() {
		return providerService;
	}
	public void setProviderService(String providerService) {
		this.providerService = providerService;
	}
	public String getProviderItem() {
		return providerItem;
	}
	public void setProviderItem(String providerItem) {
		this.providerItem = providerItem;
	}
	public String getProviderAmount() {
		return providerAmount;
	}
	public void setProviderAmount(String providerAmount) {
		this.providerAmount = providerAmount;
	}
	public void setProviderAmountType(String providerAmountType) {
		this.providerAmountType = providerAmountType;
	}
	public Map getParameters() {
		return parameters;
	}
	public void setParameters(Map parameters) {
		this.parameters = parameters;
	}
	public long getOlbID() {
		return olbID;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public String getStatusMsg() {
		return statusMsg;
	}
	public String getProviderResponseCode() {
		return providerResponseCode;
	}
	public String getProviderMessage() {
		return providerMessage;
	}
	public String getProviderAuth() {
		return providerAuth;
	}
	public String getProviderBalanceOver() {
		return providerBalanceOver;
	}
	public String getProviderBalancePartial() {
		return providerBalancePartial;
	}
	public String getProviderBalanceTotal() {
		return providerBalanceTotal;
	}

	/**
	 * Shows only what toJson writes, so logged response items omit their status and balances.
	 */
	public String toString() {
		try {
			return toJson().toString();
		} catch (JSONException e) {
			return super.toString();
		}
	}
}
