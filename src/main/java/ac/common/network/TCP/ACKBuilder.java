/*
 * Builds the acknowledgement frame of type 8. Its header carries the message number being
 * acknowledged rather than the builder's own number, and its body holds the user id and message id
 * as two little-endian longs.
 */
package ac.common.network.TCP;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ACKBuilder extends ACTCPackageBuilder{
	private static final byte MSE_TYPE =0x08;
	public ACKBuilder(){
		setMsg_type(MSE_TYPE);
	}
	private long user_id;

	private long msg_id;

	private short msg_no_ack;

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public void setMsg_id(long msg_id) {
		this.msg_id = msg_id;
	}

	public void setMsg_no_ack(short msg_no_ack) {
		this.msg_no_ack = msg_no_ack;
	}
	@Override
	public ByteBuffer buildBuffer() {
		// The header length field carries getLen(), 19, and the buffer is allocated at 19 + 16 =
		// 35 bytes.
		buildBufferBeginAck(msg_no_ack);
		outputBuffer.putLong(user_id);
		outputBuffer.putLong(msg_id);
		buildBufferEnd();
		((Buffer) outputBuffer).flip();
		return outputBuffer;
	}
	@Override
	public int getLen() {
		return 19;
	}
}
