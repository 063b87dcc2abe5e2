/*
 * Builds the login frame of type 1. Its body is the login-type byte, the customer id as a long and
 * the auth string as ASCII bytes; setAuthString must be called before buildBuffer.
 */
package ac.common.network.TCP;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class LoginPackageBuilder extends ACTCPackageBuilder {
	private static final char MSG_TYPE = 1;

	public LoginPackageBuilder() {
		setMsg_type((byte) MSG_TYPE);
	}

	private long from_cust_id;
	private String authString;

	@Override
	public ByteBuffer buildBuffer() {
		buildBufferBegin();
		outputBuffer.put(LOGIN_TYPE);
		outputBuffer.putLong(from_cust_id);
		byte[] authStringBytes = null;
		try {
			// Any character outside ASCII is encoded as a replacement byte.
			authStringBytes = authString.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The buffer holds 44 + 16 = 60 bytes, and header, fields and trailer take 17 of them. The
		// auth string can therefore be at most 43 bytes.
		outputBuffer.put(authStringBytes);
		buildBufferEnd();
		((Buffer) outputBuffer).flip();
		return outputBuffer;
	}

	public void setAuthString(String authString) {
		this.authString = authString;
	}

	public void setFrom_cust_id(long from_cust_id) {
		this.from_cust_id = from_cust_id;
	}

	@Override
	public int getLen() {
		return 44;
	}

}
