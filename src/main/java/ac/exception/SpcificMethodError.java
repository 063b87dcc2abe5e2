/*
 * Volley error carrying a message, with a handleError method that does nothing here.
 */
package ac.exception;

import com.android.volley.VolleyError;

public class SpcificMethodError extends VolleyError {
    public SpcificMethodError(String message) {
        super(message);
    }

    public void handleError() {

    }
}
