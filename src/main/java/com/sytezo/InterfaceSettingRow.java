/*
 * Callback for a settings row press, identified by section id and row id.
 */
package com.sytezo;

public interface InterfaceSettingRow {
	public void settingRowPressed(int sectionId, int rowId);
}
