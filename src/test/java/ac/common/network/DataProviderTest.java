/*
 * Sends real requests through DataProvider.CustomRequest and checks how the cloud's reply reaches
 * the callbacks. Asking for a type parses the data into that type, while asking for String returns
 * the data as raw JSON text. A refused login arrives as a CommonError, and a method that fails on
 * the user's data arrives as a SpcificMethodError. post and fields are the shared steps: one
 * builds the request, and the other waits for whichever callback answers first.
 */
package ac.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.google.gson.reflect.TypeToken;
import com.sytezo.AppHarness;

import ac.entity.Device;
import ac.exception.CommonError;
import ac.exception.SpcificMethodError;
import ac.json.GetVerificationCodeResponseCode;

/** The cloud's reply envelope as DataProvider reads it, through real requests to the stand-in. */
public class DataProviderTest extends AppHarness {

	/** Posts the fields and waits for what the request delivers: the data, or the error. */
	private Object post(Map<String, String> fields, Type type) {
		// A one-element array lets both lambdas write the outcome; the wait ends once either
		// callback stores something non-null.
		Object[] result = new Object[1];
		DataProvider.getInstance(app).addToRequestQueue(new DataProvider.CustomRequest<Object>(
				"https://203.0.113.10/eliteall/3187/hosts/openapi/api.php", fields, type,
				data -> result[0] = data, error -> result[0] = error, app));
		until("the reply", () -> result[0] != null);
		return result[0];
	}

	private Map<String, String> fields(String module, String method, String... pairs) {
		// The pairs are key, value, key, value, added on top of the base parameters. An odd count
		// would read past the end of the array.
		Map<String, String> f = DataProvider.getBaseParams(module, method);
		for (int i = 0; i < pairs.length; i += 2) f.put(pairs[i], pairs[i + 1]);
		return f;
	}

	@Test
	public void dataIsParsedIntoTheRequestedTypeOrKeptAsText() {
		String phone = cloud().addUser("secret1", true);
		long chatId = cloud().addDevice(phone, "0102030405060708", "Hall", "127.0.0.1", "Flat");
		Map<String, String> codeRequest = fields("eliteall.register", "sendRegMobileValidateCode", "mobile_phone", phone);

		// The same request is read twice: parsed, is_exist is 1 for a registered phone, and as
		// text it is the JSON object itself.
		assertEquals(1, ((GetVerificationCodeResponseCode) post(codeRequest, GetVerificationCodeResponseCode.class)).getIs_exist());
		assertEquals("{\"is_exist\":1}", post(codeRequest, String.class));

		String token = cloud().login(phone, "secret1");
		Object custId = cloud().customer(phone).get("cust_id");
		// An anonymous TypeToken subclass carries the generic List<Device.Info> type, which a
		// class literal cannot express.
		@SuppressWarnings("unchecked")
		List<Device.Info> devices = (List<Device.Info>) post(fields("eliteall.chat", "getChatGroupList",
				"cust_id", String.valueOf(custId), "token", token, "cust_class", "10008"),
				new TypeToken<List<Device.Info>>() {
				}.getType());
		assertEquals(1, devices.size());
		// Long.valueOf boxes the id so that it compares equal to the boxed value getChat_id
		// returns.
		assertEquals(Long.valueOf(chatId), devices.get(0).getChat_id());
		assertEquals("Flat", devices.get(0).getIntroduce());
	}

	@Test
	public void statusOneIsACommonErrorAndStatusTwoAMethodError() {
		String phone = cloud().addUser("secret1", true);
		// A wrong password comes back through the error callback as a CommonError carrying the
		// cloud's message.
		Object refused = post(fields("eliteall.login", "login", "user_name", phone, "password", "secret2"), String.class);
		assertTrue(refused instanceof CommonError);
		assertEquals("Wrong user name or password", ((CommonError) refused).getMessage());

		String token = cloud().login(phone, "secret1");
		// Device 99 does not belong to the user, so the cancel method fails with a
		// SpcificMethodError instead of a CommonError.
		Object gone = post(fields("eliteall.register", "cancel", "cust_id", String.valueOf(cloud().customer(phone).get("cust_id")),
				"token", token, "device_id", "99"), String.class);
		assertTrue(gone instanceof SpcificMethodError);
		assertEquals("您没有当前硬件", ((SpcificMethodError) gone).getMessage());
	}
}
