/*
 * Volley error type that carries only a message string.
 */
package ac.exception;

import com.android.volley.VolleyError;

public class CommonError extends VolleyError {
    public CommonError(String exceptionMessage) {
        super(exceptionMessage);
    }
}
