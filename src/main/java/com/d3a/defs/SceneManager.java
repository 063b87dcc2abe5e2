/*
 * Holds the state of one scene-editing session: which scene, scene button, camera button or timer
 * entry is open, its name, and a plist dictionary of per-control settings. setEditingState or
 * setEditing_timer loads the name and dictionary from ACSettingManager.getPmng(). The selection
 * and value methods then read and change that dictionary, and saveDataToPlist hands it back to the
 * slot chosen by the current flags and ID. Control entries are keyed by the decimal string of the
 * control index, and each is a nested dictionary of string values.
 */
package com.d3a.defs;

import ac.common.ACSettingManager;

import com.dd.plist.NSDictionary;

public class SceneManager {
    private boolean mIsEditing;
    private int mEditingID;
    private boolean mIsSceneButton;
    /**
     * Maps "0", "1", … to per-control dictionaries that hold the "selected" flag and any keys
     * written by setControlValue.
     */
    private NSDictionary mDict;
    private String mEditingName;
    private boolean mIsCamera;
    private int mButtonIndex;
    private boolean mIsTimer;

    /**
     * Resets to a non-editing state with an empty dictionary; mEditingName is left as it was.
     */
    public void load() {
        mIsEditing = false;
        mEditingID = 0;
        mIsSceneButton = false;
        mIsCamera = false;
        mButtonIndex = 0;
        mIsTimer = false;
        mDict = new NSDictionary();
    }

    /**
     * Timer mode picks the timer storage in both getDataFromPlist and saveDataToPlist.
     * setEditingState clears mIsTimer when it starts editing, and load() clears it too.
     */
    public void setEditing_timer(int _editingID) {
        mEditingID = _editingID;
        mIsTimer = true;
        mIsSceneButton = false;
        mIsCamera = false;
        mButtonIndex = 0;
        mIsEditing = true;
        getDataFromPlist();

    }

    public boolean getEditingState() { return mIsEditing; }

    /**
     * With b false, the flags and indexes are stored but nothing is loaded, so the previous name
     * and dictionary stay in place and mIsTimer keeps its value.
     */
    public void setEditingState(boolean b, boolean _isSceneButton,
                                int _editingID, boolean _isCamera, int _buttonIndex) {
        mIsEditing = b;
        mIsSceneButton = _isSceneButton;
        mEditingID = _editingID;
        mIsCamera = _isCamera;
        mButtonIndex = _buttonIndex;
        if (mIsEditing) {
            mIsTimer = false;
            getDataFromPlist();
        }
    }

    /**
     * The name source is chosen by priority: camera first, then scene button, then floor scene. In
     * timer mode the name is always "".
     */
    private void getDataFromPlist() {
        if(mIsTimer) {
            mEditingName = "";
        } else {
            if (mIsCamera) {
                mEditingName = ACSettingManager.getPmng().getSceneCameraName(mEditingID, mIsCamera, mButtonIndex);
            } else if (mIsSceneButton) {
                mEditingName = ACSettingManager.getPmng().getControlFirstNameAtIndex(mEditingID);
            } else {
                mEditingName = ACSettingManager.getPmng().getSceneFirstNameAtFloor(mEditingID);
            }
        }

        if(mIsTimer) {
            mDict = ACSettingManager.getPmng().getTimerSceneDictAtIndex(mEditingID);
        } else {
            mDict = ACSettingManager.getPmng().getSceneDict(mEditingID, mIsSceneButton, mIsCamera, mButtonIndex);
        }
        // A missing dictionary is replaced by an empty one, so the getters and setters work on a
        // scene that has no stored data.
        if (mDict == null) {
            mDict = new NSDictionary();
        }
    }

    /**
     * Writes to the slot chosen by the current flags and mEditingID, so these must still match the
     * slot that was loaded; after clear() the ID is 0.
     */
    public void saveDataToPlist() {
        if (mDict == null) {
            mDict = new NSDictionary();
        }
        if(mIsTimer) {
            ACSettingManager.getPmng().setTimerSceneDictAtIndex(mEditingID, mDict);
        } else {
            ACSettingManager.getPmng().setSceneDict(mEditingID, mIsSceneButton, mDict, mIsCamera, mButtonIndex);
        }
    }

    public void setEditingName(String strName) {
        mEditingName = strName;
    }

    public String getEditingName() {
        return mEditingName;
    }

    /**
     * Empties the dictionary in place and resets the name and ID, but keeps the mode flags.
     */
    public void clear() {
        if (mDict != null) {
            mDict.clear();
        } else {
            mDict = new NSDictionary();
        }
        mEditingName = "";
        mEditingID = 0;
    }

    public int getSelectedControlCountAtFloor(int floorIndex, int roomIndex) {
        int rtnC = 0;
        // roomCount holds the number of controls listed in the room, and negative IDs from the
        // lookup are skipped.
        int roomCount = ACSettingManager.getPmng().getControlCountInRoomAtFloor(floorIndex, roomIndex);
        for(int i=0; i<roomCount; i++) {
            int id = ACSettingManager.getPmng().getControlIdInRoomAtFloor(floorIndex, roomIndex, i);
            if ( id >= 0) {
                if (getSelected(id)) {
                    rtnC++;
                }
            }
        }
        return rtnC;
    }

    public int getAllSelectedControlCount() {
        int rtnC = 0;
        int floorCount = ACSettingManager.getPmng().getFloorCount();
        // A control listed in more than one room is counted once per listing.
        for (int i=0; i<floorCount; i++) {
            int roomCount = ACSettingManager.getPmng().getRoomCountAtFloor(i);
            for (int ii=0; ii<roomCount; ii++) {
                rtnC += getSelectedControlCountAtFloor(i, ii);
            }
        }
        return rtnC;
    }

    public boolean getSelected(int controlIndex) {

        boolean rtnB = false;
        // The key is the decimal form of the index, e.g. 7 becomes "7", the same form that
        // setSelected uses.
        String controlIndexS = "" + controlIndex;

        if (controlIndex >= 0) {
            // Indexes outside 0 to getControlCount() − 1 return false without touching the
            // dictionary.
            if (controlIndex < ACSettingManager.getPmng().getControlCount()) {
                if (mDict != null) {
                    NSDictionary _controlData = (NSDictionary) mDict.objectForKey(controlIndexS);
                    if (_controlData != null) {
                        if (_controlData.objectForKey("selected") != null) {
                            String selectedS = _controlData.objectForKey("selected").toString();
                            try {
                                // "1" or any other nonzero integer string means selected; "0",
                                // non-numeric text or a missing entry means not selected.
                                int selectedI = Integer.parseInt(selectedS);
                                if (selectedI != 0) {
                                    rtnB = true;
                                }
                            } catch (Exception ex) {
                                // not a number, treated as not selected
                            }
                        }
                    }
                }
            }
        }
        return rtnB;
    }

    public void setSelected(int controlIndex, boolean selected) {
        String controlIndexS = "" + controlIndex;
        if (controlIndex >= 0) {
            if (controlIndex < ACSettingManager.getPmng().getControlCount()) {
                if (mDict == null) {
                    mDict = new NSDictionary();
                }

                // The control's entry is created on first use, so a control never seen before can
                // be selected.
                NSDictionary _controlData = (NSDictionary) mDict.objectForKey(controlIndexS);
                if (_controlData == null) {
                    _controlData = new NSDictionary();
                    mDict.put(controlIndexS, _controlData);
                }

                // Stored as the string "1" or "0", which getSelected parses back.
                _controlData.put("selected", (selected) ? "1" : "0");

            }
        }
    }

    public void setControlValue(int controlIndex, String key, String value) {
        String controlIndexS = "" + controlIndex;
        if (controlIndex >= 0) {
            if (controlIndex < ACSettingManager.getPmng().getControlCount()) {
                // Null or empty keys and values are ignored, so this cannot blank a value; unlike
                // setSelected, it also does nothing when mDict is null.
                if (key != null && key.length() != 0) {
                    if (value != null && value.length() != 0) {
                        if (mDict != null) {
                            NSDictionary _controlData = (NSDictionary) mDict.objectForKey(controlIndexS);
                            if (_controlData == null) {
                                _controlData = new NSDictionary();
                                mDict.put(controlIndexS, _controlData);
                            }

                            _controlData.put(key, value);
                        }
                    }
                }

            }
        }
    }

    public String getControlValue(int controlIndex, String key) {
        // "" is returned for a missing key, an out-of-range index or a missing entry; since
        // setControlValue never stores "", an empty result means there is no value.
        String rtnS = "";
        String controlIndexS = "" + controlIndex;
        if (controlIndex >= 0) {
            if (controlIndex < ACSettingManager.getPmng().getControlCount()) {
                if (key != null && key.length() != 0) {
                    if (mDict != null) {
                        NSDictionary _controlData = (NSDictionary) mDict.objectForKey(controlIndexS);
                        if (_controlData != null) {
                            if (_controlData.objectForKey(key) != null) {
                                rtnS = _controlData.objectForKey(key).toString();
                            }
                        }
                    }
                }

            }
        }
        return  rtnS;
    }

}
