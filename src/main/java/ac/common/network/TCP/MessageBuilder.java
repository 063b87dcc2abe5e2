/*
 * Builds the chat message frame of type 3, which wraps a payload addressed to a chat id.
 * setContent must come before buildBuffer, because getLen reads the content length to size the
 * buffer and the header.
 */
package ac.common.network.TCP;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MessageBuilder extends ACTCPackageBuilder {
	private static final byte MSE_TYPE = 3;
	private long chat_id;
	private long user_id;
	private byte[] content;
	private boolean isJson = false;

	public MessageBuilder() {
		setMsg_type(MSE_TYPE);
	}

	public void setJson() {
		this.isJson = true;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	@Override
	public int getLen() {
		// For a 10-byte payload the length field is 42, the buffer is 58 bytes and the frame
		// written is 47 bytes.
		return 32 + content.length;
	}

	@Override
	public ByteBuffer buildBuffer() {
		buildBufferBegin();
		final byte chatType = 2;
		outputBuffer.put(chatType);
		outputBuffer.put(LOGIN_TYPE);
		outputBuffer.putLong(chat_id);
		outputBuffer.putLong(user_id);
		outputBuffer.putLong(0l);
		// The payload length is stored as a short, so payloads over 32767 bytes wrap to a negative
		// value.
		outputBuffer.putShort((short) content.length);
		// The flag is 0 for JSON payloads and 1 for all others.
		outputBuffer.put((byte) ((isJson ? 1 : 0) ^ 1));
		outputBuffer.put(content);
		buildBufferEnd();
		((Buffer) outputBuffer).flip();
		return outputBuffer;
	}

	public void setChat_id(long chat_id) {
		this.chat_id = chat_id;
	}
}
