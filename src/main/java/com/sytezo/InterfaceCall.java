/*
 * Callback contract with one method that hands an Intent to the implementer.
 */
package com.sytezo;

import android.content.Intent;

public interface InterfaceCall {
	public void call(Intent intent);
}
