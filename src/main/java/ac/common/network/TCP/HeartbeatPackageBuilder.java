/*
 * Builds the heartbeat frame of type 6, whose body is the login-type byte followed by the sender's
 * customer id as a long.
 */
package ac.common.network.TCP;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 心跳包Builder
 */
public class HeartbeatPackageBuilder extends ACTCPackageBuilder {
	private static final char MSG_TYPE = 6;

	public HeartbeatPackageBuilder() {
		setMsg_type((byte) MSG_TYPE);
	}

	private long from_cust_id;

	@Override
	public ByteBuffer buildBuffer() {
		buildBufferBegin();
		outputBuffer.put(LOGIN_TYPE);
		outputBuffer.putLong(from_cust_id);
		buildBufferEnd();
		((Buffer) outputBuffer).flip();
		return outputBuffer;
	}

	public void setFrom_cust_id(long from_cust_id) {
		this.from_cust_id = from_cust_id;
	}

	@Override
	public int getLen() {
		// The length field carries 12, and the buffer is allocated at 28 bytes.
		return 12;
	}

}
