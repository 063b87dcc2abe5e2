/*
 * Describes one pushed chat message: sender and receiver ids, chat and message types, time, chat
 * id, and a PushData payload. Only the payload has a getter.
 */
package ac.json;

import ac.util.PushDataManager;

/**
 * 推送结构
 */
public class PushDataListResponse {
    String msg_id; //消息编号
    String msg_no;//消息序号
    String from_cust_id;//发送者UID
    String to_cust_id;//接收者UID
    int chat_type;//聊天类型
    int  msg_type; //消息类型
    String msg_time;
    String chat_id;
    PushDataManager.PushData content;


    public PushDataManager.PushData getContent() {
        return content;
    }
}
