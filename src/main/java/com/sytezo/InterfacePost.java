/*
 * Callback pair: postStart with no arguments, and postDone carrying an int id.
 */
package com.sytezo;

public interface InterfacePost {
	public void postStart();
	public void postDone(int id);
}
