/*
 * Saves user profile fields to a remote API with one POST request per field, then reports one
 * outcome to a listener once every request has answered. save reads alternating field names and
 * values, counts the non-empty values, and queues a request for each of them. Each response or
 * error calls requestFinished, which lowers the shared counter. When the counter reaches zero it
 * calls onFail if any request failed and onSuccess otherwise.
 */
package ac.common.network;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class SaveUserInf {

	private final Activity context;
	private final savedListener listener;
	public static final String NICK_NAME = "cust_name";
	public static final String SEX = "sex";
	public static final String BIRTHDAY = "birthday";
	public static final String EMAIL = "email";

	public SaveUserInf(Activity context, savedListener listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Pending requests and failed requests for the current save; the synchronized helpers change
	 * them under the instance lock, and save resets and counts them before queuing.
	 */
	private volatile int counter;
	private volatile int unSuccessedRequest;

	private synchronized void incUnSuccessRequest() {
		unSuccessedRequest++;
	}

	private synchronized void requestFinished(Context context, savedListener listener) {
		counter--;
		if (counter == 0) {
			if (unSuccessedRequest != 0) {
				listener.onFail(context);
			} else {
				listener.onSuccess(context);
			}
		}
	}

	/**
	 * Arguments are read as (name, value) pairs and an odd trailing element is ignored. Pairs with
	 * a null or empty value are skipped, so save(NICK_NAME, "Ann", SEX, "") sends one request;
	 * with no usable pair, nothing is sent and the listener is never called.
	 */
	public void save(String... fieldValues) {
		counter = 0;
		unSuccessedRequest = 0;
		// The full count is set before any request is queued, so an early response cannot bring
		// the counter to zero while other fields are still waiting to be sent.
		for (int i = 0; i < fieldValues.length / 2; i++) {
			String value = fieldValues[i * 2 + 1];
			if (value != null && value.length() != 0) {
				counter++;
			}
		}
		for (int i = 0; i < fieldValues.length / 2; i++) {
			String value = fieldValues[i * 2 + 1];
			if (value != null && value.length() != 0) {
				String field = fieldValues[i * 2];
				saveField(field, value);
			}
		}
	}

	private void saveField(String field, String value) {
		Map<String, String> params = DataProvider.getBaseParams("eliteall.customer", "saveCustInfoByField",
				context);
		params.put("field", field);
		params.put("value", value);
		DataProvider.getInstance(context).addToRequestQueue(
				new DataProvider.CustomRequest<String>(Request.Method.POST,
						"https://203.0.113.80/eliteall/3187/hosts/openapi/api.php", params, String.class,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								requestFinished(SaveUserInf.this.context, SaveUserInf.this.listener);
							}
						}, new DataProvider.BaseErrorListener(context) {
							@Override
							public void onErrorResponse(VolleyError error) {
								super.onErrorResponse(error);
								incUnSuccessRequest();
								requestFinished(SaveUserInf.this.context, SaveUserInf.this.listener);
							}
						}, false, context));

	}

	public interface savedListener {
		void onSuccess(Context context);

		void onFail(Context context);
	}
}
