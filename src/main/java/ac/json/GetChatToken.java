/*
 * Holds one public string field, read and written directly.
 */
package ac.json;

public class GetChatToken {

    public String t;

}
