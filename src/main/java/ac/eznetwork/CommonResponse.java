/*
 * Gson target for the reply: success and failure counts, message, result and timestamp.
 */
package ac.eznetwork;

public class CommonResponse {
    int failcount;
    String msg;
    String result;
    int successcount;
    String timetamp;
}
