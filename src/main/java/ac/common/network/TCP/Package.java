/*
 * Holds the fields of a TCP packet and a delay value that is set and read through plain accessors.
 * getDataAsByteBuffer writes a chat-style frame with a 1024-byte capacity and big-endian byte
 * order, and isEmpty always reports false.
 */
package ac.common.network.TCP;

import ac.common.PreferenceManager;
import ac.entity.Customer;

import android.content.Context;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Package {
	private byte start;
	private short len;
	private short msg_no;

	private byte msg_type;
	private byte end;
	private byte login_type;
	private int from_cust_id;
	private byte[] check_code;
	private int chat_id;
	private byte chat_type;
	private int to_cust_id;

	private int content_len;
	private String content;

	private int delay;

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public ByteBuffer getDataAsByteBuffer(Context context) {
		ByteBuffer theData = ByteBuffer.allocate(1024);
		theData.put((byte) 2);
		theData.putShort((short) 2);
		theData.putShort((short) System.currentTimeMillis());
		theData.put((byte) 3);
		theData.put((byte) 2);
		theData.put((byte) 1);
		// The customer stored in preferences for the given context supplies the sender id, which
		// is written as the second long.
		Customer mcustomer = PreferenceManager.getUserInf(context);
		theData.putLong(281474976710660L);
		theData.putLong(mcustomer.getCust_id().longValue());
		theData.putLong(0L);
		theData.put((byte) 1);
		Arrays.copyOfRange(theData.array(), 6, theData.position());
		theData.put((byte) 3);
		((Buffer) theData).flip();
		return null;
	}

	public boolean isEmpty() {
		return false;
	}
}
