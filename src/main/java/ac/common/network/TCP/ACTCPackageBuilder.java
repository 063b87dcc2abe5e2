/*
 * Base framing for TCP packets: a start byte, a 16-bit length, a 16-bit message number and a type
 * byte, then a body written by the subclass, then a check byte and an end byte. All values are
 * little-endian. A subclass calls a begin method, writes its body, calls buildBufferEnd and flips
 * the buffer; getLen drives both the header length and the allocation size.
 */
package ac.common.network.TCP;

import ac.util.TCPUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class ACTCPackageBuilder {
	protected ByteBuffer outputBuffer;
	private byte msg_type;

	private Short msg_no;
	public static final int MORE_SPACE_FOR_BUFFER = 16;
	private static final byte START = 2;
	private static final byte END = 3;
	public static final byte LOGIN_TYPE = 0x01;

	public ACTCPackageBuilder() {
		// Keeps only the low 16 bits of the current time in milliseconds, so numbers repeat and
		// are unique only by chance.
		msg_no = (short) System.currentTimeMillis();

	}

	public void setMsg_type(byte msg_type) {
		this.msg_type = msg_type;
	}

	protected void buildBufferBegin() {
		// Allocates getLen() plus 16 spare bytes, and the whole frame must fit in that space. A
		// body longer than that makes put throw BufferOverflowException.
		outputBuffer = ByteBuffer.allocate(getLen() + MORE_SPACE_FOR_BUFFER);
		outputBuffer.order(ByteOrder.LITTLE_ENDIAN);
		outputBuffer.put(START);
		outputBuffer.putShort((short) getLen());
		outputBuffer.putShort(msg_no);
		outputBuffer.put(msg_type);
	}

	protected void buildBufferBeginAck(short msg_no_ack) {
		outputBuffer = ByteBuffer.allocate(getLen() + MORE_SPACE_FOR_BUFFER);
		outputBuffer.order(ByteOrder.LITTLE_ENDIAN);
		outputBuffer.put(START);
		outputBuffer.putShort((short) getLen());
		outputBuffer.putShort(msg_no_ack);
		outputBuffer.put(msg_type);
	}

	public Short getMsg_no() {
		return msg_no;
	}

	protected void buildBufferEnd() {
		// The check code covers the bytes from TCPUtil.CHECK_BEGIN up to the current position, so
		// it must be written after the whole body and before END.
		outputBuffer.put(TCPUtil.getMsgCheckCode(outputBuffer, TCPUtil.CHECK_BEGIN, outputBuffer.position()));
		outputBuffer.put(END);
	}

	public abstract ByteBuffer buildBuffer();

	public abstract int getLen();

}
