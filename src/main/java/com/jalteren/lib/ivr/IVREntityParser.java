/*
 * Turns a GetIVRSettings JSON reply into an IvrPhone paired with the reply's status. The phone is
 * read from result.ivrPhone. IsEnabled is required, and only an enabled phone is given the
 * required phone number and the optional description, banner, currency, header and price.
 */
package com.jalteren.lib.ivr;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.json.GeneralResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class IVREntityParser extends GeneralResponseParser<IvrPhone> {
	private final String IVR_NUMBER_KEY = "IVRPhoneNumber".intern();
	private final String IVR_DESCRIPTION_KEY = "IVRDescription".intern();
	private final String IVR_BANNER_KEY = "IVRBanner".intern();
	private final String IVR_PRICE_KEY = "IVRPrice".intern();
	private final String IVR_CURRENCY_KEY = "IVRCurrency".intern();
	private final String IVR_HEADER_KEY = "IVRHeader".intern();

	private final String IVR_ENABLED_KEY = "IsEnabled".intern();
	private final String IVR_ELEMENT = "ivrPhone".intern();

	@Override
	public Pair<IvrPhone, CsStatus> parse(JSONObject root, IvrPhone unused) {
		IvrPhone ivrPhone = null;
		try {
			// A missing result or ivrPhone object, or a missing required key, is logged and leaves
			// the phone null, while the status is still parsed from the root.
			JSONObject phoneObject = root.getJSONObject(KEY_RESULT).getJSONObject(IVR_ELEMENT);
			ivrPhone = parsePhoneJsonObj(phoneObject);
		}
		catch (JSONException e) {
			JalterenDebug.LogError(e);
		}
		return new Pair<IvrPhone, CsStatus>(ivrPhone, parseStatus(root));
	}

	private IvrPhone parsePhoneJsonObj(JSONObject ivrPhoneJsonObj) throws JSONException {
		IvrPhone ivrPhone = new IvrPhone();
		ivrPhone.setEnabled(ivrPhoneJsonObj.getBoolean(IVR_ENABLED_KEY));
		// A disabled phone comes back with only its flag set. For an enabled one, optString gives
		// an empty string for absent text, and the price falls back to 0.0.
		if (ivrPhone.isEnabled())
		{
			ivrPhone.setPhoneNumber(ivrPhoneJsonObj.getString(IVR_NUMBER_KEY));
			ivrPhone.setDescription(ivrPhoneJsonObj.optString(IVR_DESCRIPTION_KEY));
			ivrPhone.setBannerText(ivrPhoneJsonObj.optString(IVR_BANNER_KEY));
			ivrPhone.setCurrency(ivrPhoneJsonObj.optString(IVR_CURRENCY_KEY));
			ivrPhone.setHeaderMessage(ivrPhoneJsonObj.optString(IVR_HEADER_KEY));
			ivrPhone.setPrice(ivrPhoneJsonObj.optDouble(IVR_PRICE_KEY, 0.0d));
		}
		return ivrPhone;

	}

	@Override
	public IvrPhone createInstance() {
		return new IvrPhone();
	}
}
