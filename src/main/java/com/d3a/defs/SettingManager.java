/*
 * Keeps the app's settings in one shared property-list dictionary and stores it in the app's
 * private file "setting.dc" as Base64-encoded XML. load() must run before the getters return
 * stored values. It reads the private file, or if that fails copies the bundled asset of the same
 * name into it. Setters change the dictionary and then call save(), which rewrites the whole file.
 * The "profilearray" entries and the "profileselected" index form a list of profiles, and the
 * profile methods keep that index pointing at the same entry as entries move. Changing the
 * selection also reloads ACSettingManager.getPmng() and calls MyApp.setFloorRefresh().
 */
package com.d3a.defs;

import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;
import ac.common.PreferenceManager;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;

import com.sytezo.MyApp;
import com.sytezo.d3a.R;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import net.sf.migbase64.CustomBase64;

public class SettingManager {
	
    /**
     * Static, so every SettingManager instance reads and writes the same dictionary. Getters
     * handle a null dictionary by returning their defaults.
     */
    private static NSDictionary rootDict;
    /**
     * Created once per instance by load(), and reused on later loads.
     */
    private SoundPool spPool;
    /**
     * Sample id returned by SoundPool.load for the tick sound, passed to play() in playClick().
     */
    private int music;
    
	public SettingManager() { }
	
	/**
	 * save to setting.dc
	 */
	public void save() {
        // Any failure while serializing or writing is caught and only logged, so the in-memory
        // dictionary and the file can differ after a failed save.
        try {
        	//buffer for the serialized plist
        	ByteArrayOutputStream os = new ByteArrayOutputStream();

        	//save as an XML plist
        	PropertyListParser.saveAsXML(rootDict, os);

        	byte[] xmlBytes = os.toByteArray();
        	// The loaders read this file line by line and join the lines without separators before
        	// decoding.
        	byte[] base64encoded = CustomBase64.encodeToByte(xmlBytes, true);

        	os.close();

        	// MODE_PRIVATE replaces the file's contents, so each save writes the full dictionary.
        	FileOutputStream fos = MyApp.context().openFileOutput("setting.dc", Context.MODE_PRIVATE);
            fos.write(base64encoded);
            fos.flush();
            fos.close();
            Defs.vlog("suc to save the setting");
        }
        catch (Exception e) {
            Defs.vlog("fail to save the setting");
        }
	}
	
	public void load() {
		// Starting from an empty dictionary means that if both the file and the asset fail to
		// parse, every getter falls back to its default instead of reading stale values.
		rootDict = new NSDictionary();

		// Once a first run has copied the bundled asset into private storage, this branch reads
		// that copy and the asset is not used again.
		if (!loadEncodedDoc("setting.dc")) {
            loadBuiltIn();
		}

    	if (spPool == null) {
    		spPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
    		music = spPool.load(MyApp.context(), R.raw.tick, 1);
    	}
	}

	public void playClick() {
		// A missing "soundenabled" key counts as enabled, so the tick plays unless "0" is stored.
		if (getSoundEnabled()) {
	        if(spPool != null){
	        	spPool.play(music, 1, // Left Volume
	                1, // Right Volume
	                0, // Priority
	                0, // No loop
	                (float) 1.0); //Playback rate
	        }
		}
	}
	
	/**
	 * copy the setting from an asset(read-only) to internal storage with more permissions
	 */
	public void loadBuiltIn() {
		try {
			// Reads the read-only bundled asset, not the private file.
			InputStream is = MyApp.context().getResources().getAssets().open("setting.dc");
            BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sBuilder = new StringBuilder();
            String line = null;
            while ((line = bReader.readLine()) != null) {
            	// readLine strips line terminators, so the Base64 text is rebuilt as one unbroken
            	// string.
            	sBuilder.append(line);
            }
            String encodedDoc = sBuilder.toString();
            bReader.close();
            is.close();
            
            byte[] b = CustomBase64.decodeFast(encodedDoc);
            // The cast expects the plist root to be a dictionary; any other root type throws and
            // ends up in the catch below.
            rootDict = (NSDictionary) PropertyListParser.parse(b);
            Defs.vlog("suc to read built-in setting");
            // Writes the asset contents to private storage so that the next load() finds the file
            // and skips this method.
            this.save();

            //set default language type following os
            int type = 0;
            // Runs only when the asset parsed, because an exception skips to the catch. A language
            // ending in "zh" gives type 0 and every other language gives type 1.
            String lang = MyApp.context().getResources().getConfiguration().locale.getLanguage();
            if (lang.endsWith("zh")) {
            	type = 0;
            }
            else if (lang.endsWith("en")) {
            	type = 1;
            }
            else {
            	type = 1;
            }
            PreferenceManager.setLanguageType(MyApp.context(), type);
		}
		catch (Exception e) {
			e.printStackTrace();
			Defs.vlog("fail to read built-in setting");
		}
	}

	/**
	 * load setting.dc from internal storage -> rootDict
	 * 
	 * @return true for success load, false for fail load
	 */
	public boolean loadEncodedDoc(String docName) {
		boolean result = false;
		
        try {
        	// Throws if the file does not exist yet, such as on first run or after
        	// restoreToFactory, which makes this method return false.
        	FileInputStream fis = MyApp.context().openFileInput(docName);
        	BufferedReader bReader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder sBuilder = new StringBuilder();
            String line = null;
            while((line = bReader.readLine()) != null){
                // append
                sBuilder.append(line);
            }
            String encodedDoc = sBuilder.toString();
            
            byte[] b = CustomBase64.decodeFast(encodedDoc);
            // rootDict is replaced only when parsing succeeds. On failure it keeps the empty
            // dictionary that load() set.
            rootDict = (NSDictionary) PropertyListParser.parse(b);

            bReader.close();
            fis.close();
            // Reached only when reading and parsing both succeeded.
            result = true;
            Defs.vlog("suc to read setting in doc");
        }
		catch (Exception e) {
			Defs.vlog("fail to read setting in doc");
		}
        
        return result;
	}

	public boolean getSoundEnabled() {
		boolean bool = true;
		
		if (rootDict != null && rootDict.objectForKey("soundenabled") != null) {
        	String s = rootDict.objectForKey("soundenabled").toString();
        	// Only the exact string "0" disables sound. A missing key, "1" or any other text
        	// leaves it enabled.
        	if (s != null && s.length() != 0 && s.equals("0")) {
        		bool = false;
        	}
		}
    	
		return bool;
	}
	
	public void setSoundEnabled(boolean new_bool) {
    	String s = new_bool ? "1" : "0";
    	if (rootDict == null) {
    		// Unlike setBgString and the profile setters, this creates the dictionary when it is
    		// missing, so the flag is always stored.
    		rootDict = new NSDictionary();
    	}
    	rootDict.put("soundenabled", s);
    	this.save();
	}
	
	public void changeSoundType() {
		// Flips the stored flag and saves through setSoundEnabled.
		setSoundEnabled(getSoundEnabled() == true ? false : true);
	}
	
	public boolean getPwEnabled() {
		boolean result = true;
		
		if (rootDict != null && rootDict.objectForKey("passwordenabled") != null) {
        	String s = rootDict.objectForKey("passwordenabled").toString();
        	// Same rule as sound: only "0" turns the password off, and a missing key leaves it on.
        	if (s != null && s.length() != 0 && s.equals("0")) {
        		result = false;
        	}
		}
		
		return result;
	}
	
	public void setPwEnabled(boolean enabled) {
    	String s = enabled ? "1" : "0";
    	if (rootDict == null) {
    		rootDict = new NSDictionary();
    	}
    	rootDict.put("passwordenabled", s);
    	this.save();
	}
	
    public String getPwString() {
    	String pwString = "DEFAULT_PASSWORD_PLACEHOLDER";

    	// The stored password is returned only while the password is enabled. Otherwise, or when
    	// none is stored, the built-in default string is returned.
    	if (rootDict != null && this.getPwEnabled()) {
	    	if (rootDict.objectForKey("passwordstring") != null) {
	        	String s = rootDict.objectForKey("passwordstring").toString();
	        	if (s != null && s.length() != 0) {
	        		pwString = s;
	        	}
	    	}
    	}
    	
    	return pwString;
    }
    
    public void setPwString(String pwString) {
    	// Null or empty input is ignored, so the stored password can't be cleared through this
    	// method.
    	if (pwString != null && pwString.length() != 0) {
    		if (rootDict == null) {
    			rootDict = new NSDictionary();
    		}
    		rootDict.put("passwordstring", pwString);
    		this.save();
    	}
    }
    
    public boolean getAppPwRight(String test_pw) {
		// Compares against getPwString, so while the password is disabled the test is against the
		// built-in default and not the stored value.
		String currPw = this.getPwString();
		if (currPw == null || currPw.length() == 0) {
			return false;
		}
		if (test_pw == null || test_pw.length() == 0) {
			return false;
		}
    	
    	return (currPw.equals(test_pw));
    }
    
    public String getBgString() {
    	String bg = "bg0.jpg";
    	
    	// Falls back to "bg0.jpg" when the key is missing or empty.
    	if (rootDict != null && rootDict.objectForKey("backgroundstring") != null) {
        	String s = rootDict.objectForKey("backgroundstring").toString();
        	if (s != null && s.length() != 0) {
        		bg = s;
        	}
    	}
    	return bg;
    }
    
    public void setBgString(String bg) {
    	if (rootDict == null) {
    		// Does nothing before load() has created the dictionary.
    		return;
    	}
    	if (bg != null && bg.length() != 0) {
    		rootDict.put("backgroundstring", bg);
    		this.save();
    	}
    }
    
    public String getColor() {
    	// Built from the current theme colour held by HomeSettingManager, not from this
    	// dictionary. For example, 0xff303035 gives "#ff303035".
    	String colorString = "#" + Integer.toHexString(HomeSettingManager.getThemeColor());
    	return colorString;
    }
    
    public String getColorForMain() {
    	return "#ff303035";
    }
    
    public void setColor(String c) {
    	if (rootDict == null) {
    		return;
    	}
    	// Invalid colour strings are ignored. Valid ones go to HomeSettingManager and are never
    	// stored in rootDict.
    	if (Icons.colorIsValid(c)) {
    		// the bar colour is the current home's, the one getColor reads
    		HomeSettingManager.changeActionbarColor(Color.parseColor(c), HomeSettingManager.getHomeIndex());
    	}
    	
    }
    
    //-------------------------------- profile --------------------------------

    public int getProfileSelectedIndex() {
    	int i = 0;
    	if (rootDict != null) {
        	// Both the profile array and the selection key must exist. Otherwise, or when the text
        	// is not a number, index 0 is returned.
        	if (rootDict.objectForKey("profilearray") != null && rootDict.objectForKey("profileselected") != null) {
		    	NSArray arr = (NSArray) rootDict.objectForKey("profilearray");
		    	String s = rootDict.objectForKey("profileselected").toString();
		    	if (arr != null && s != null && s.length() != 0) {
		    		try {
		    			// The parsed value is not checked against the array size here.
		    			i = Integer.parseInt(s);
		    		}
		    		catch (Exception e) { }
		    	}
        	}
    	}
    	return i;
    }
    public void setProfileSelectedIndex(int index) {
    	if (rootDict == null) {
    		return;
    	}
    	
    	NSArray arr = (NSArray) rootDict.objectForKey("profilearray");
    	// The checks run in order: the index must be in range, its profile file must exist, and it
    	// must differ from the current selection. Only then is it saved and the dependent managers
    	// reloaded.
    	if (arr == null || index < 0 || index >= arr.count()) {
    		return;
    	}
    	
    	if (!checkProfile(index)) {
    		return;
    	}
    	
    	if (index == getProfileSelectedIndex()) {
    		return;
    	}

    	String s = String.format(Locale.getDefault(), "%d", index);
    	rootDict.put("profileselected", s);
    	this.save();
    	ACSettingManager.getPmng().load();
    	MyApp.setFloorRefresh();
    }
    public boolean checkProfile(int index) {
    	String filename = getProfileFileAt(index);
    	// A profile counts as usable only if it names a file and that file exists in the app's
    	// document storage.
    	return (filename != null && filename.length() != 0 && QuickFile.fileExistsInDoc(filename));
    }
    public String getProfileSelectedName() {
    	return getProfileNameAt(getProfileSelectedIndex());
    }
    public int getProfileSelectedPort() {
    	return getProfilePortAt(getProfileSelectedIndex());
    }
    public String getProfileSelectedFile() {
    	return getProfileFileAt(getProfileSelectedIndex());
    }
    
    public int getProfileCount() {
    	// Returns 1 when no profile array exists, which matches the single "Default" name that
    	// getProfileNameAt returns in that case.
    	int count = 1;
    	if (rootDict != null) {
	    	NSArray arr = (NSArray) rootDict.objectForKey("profilearray");
	    	if (arr != null) {
	    		count = arr.count();
	    	}
    	}
    	return count;
    }
    
    public int getProfileAvailableCount() {
    	int count = 0;
    	int total = getProfileCount();
    	int selected_index = getProfileSelectedIndex();
    	for (int i = 0; i < total; i++) {
    		// Counts usable profiles other than the selected one, which are the choices a picker
    		// would offer for switching.
    		if (checkProfile(i) && selected_index != i) {
    			count++;
    		}
    	}
    	return count;
    }
    
    public String[] getProfileAvailableNameArray() {
    	int count = getProfileAvailableCount();
    	String[] names = new String[count];
    	int j = 0;
    	int total = getProfileCount();
    	int selected_index = getProfileSelectedIndex();
    	for (int i = 0; i < total; i++) {
    		// Uses the same filter and order as getProfileAvailableCount, so the array is filled
    		// exactly. Names here line up with the indices that setProfileAvailableIndex accepts.
    		if (checkProfile(i) && selected_index != i) {
    			names[j++] = getProfileNameAt(i);
    		}
    	}
    	
    	return names;
    }
    
    public void setProfileAvailableIndex(int avail_index) {
    	int j = -1;
    	int total = getProfileCount();
    	int selected_index = getProfileSelectedIndex();
    	for (int i = 0; i < total; i++) {
    		// Maps a position in the filtered list back to a real index. For example, with four
    		// profiles, selection 1 and files present for 0, 2 and 3, avail_index 1 selects
    		// profile 2. Out-of-range values select nothing.
    		if (checkProfile(i) && selected_index != i) {
    			j++;
    			if (j == avail_index) {
    				setProfileSelectedIndex(i);
    				break;
    			}
    		}
    	}
    }
    
    public String getProfileNameAt(int index) {
        String profileName = "Default";
    	if (rootDict == null) {
    		return profileName;
    	}
        
    	NSArray arr = (NSArray) rootDict.objectForKey("profilearray");
    	if (arr == null || index < 0 || index >= arr.count()) {
    		return profileName;
    	}
    	
    	// Entries with a missing or empty "profilename" keep the name "Default".
    	NSDictionary dict = (NSDictionary) arr.objectAtIndex(index);
    	if (dict != null && dict.objectForKey("profilename") != null) {
    		String s = dict.objectForKey("profilename").toString();
    		if (s != null && s.length() != 0) {
    			profileName = s;
    		}
    	}
    	
    	return profileName;
    }

    public String getProfileAddressAt(int index) {
    	NSArray arr = rootDict == null ? null : (NSArray) rootDict.objectForKey("profilearray");
    	if (arr == null || index < 0 || index >= arr.count()) {
    		return "192.168.1.150";
    	}
    	NSObject ip = ((NSDictionary) arr.objectAtIndex(index)).objectForKey("profileip");
    	// A missing or empty "profileip" gives the same fixed default address used by addProfile.
    	return ip == null || ip.toString().length() == 0 ? "192.168.1.150" : ip.toString();
    }

    public int getProfilePortAt(int index) {
    	int port = Defs.UDP_SERVER_PORT;
    	if (rootDict == null) {
    		return port;
    	}
    	
    	NSArray arr = (NSArray) rootDict.objectForKey("profilearray");
    	if (arr == null || index < 0 || index >= arr.count()) {
    		return port;
    	}

		NSDictionary dict = (NSDictionary) arr.objectAtIndex(index);
		if (dict != null && dict.objectForKey("profileport") != null) {
			String s = dict.objectForKey("profileport").toString();
			if (s != null && s.length() != 0) {
				try {
					int t = Integer.parseInt(s);
					// The stored port is text. Values that do not parse, or that
					// Settings.portIsValid rejects, leave Defs.UDP_SERVER_PORT.
					if (Settings.portIsValid(t)) {
						port = t; // else return default 9001
					}
				}
				catch (Exception e) { }
			}
		}
    	
    	return port;
    }

    public String getProfileFileAt(int index) {
    	// An empty string means no file, which checkProfile treats as unusable.
    	String file = "";
    	if (rootDict == null) {
    		return file;
    	}
    	
    	NSArray arr = (NSArray) rootDict.objectForKey("profilearray");
    	if (arr == null || index < 0 || index >= arr.count()) {
    		return file;
    	}

		NSDictionary dict = (NSDictionary) arr.objectAtIndex(index);
		if (dict != null && dict.objectForKey("profilefile") != null) {
			String s = dict.objectForKey("profilefile").toString();
			if (s != null && s.length() != 0) {
				file = s;
			}
		}
    	    	
    	return file;
    }

	public void setProfileNameAddressAt(String name, String address, String port, int index) {
		if (rootDict == null) {
			rootDict = new NSDictionary();
		}
		// All three strings must be non-empty, and the port is stored unchecked as text. Range
		// checks happen when getProfilePortAt reads it.
		if (name == null || name.length() == 0) {
			return;
		}
		if (address == null || address.length() == 0) {
			return;
		}
		if (port == null || port.length() == 0) {
			return;
		}
		if (index < 0) {
			return;
		}
        //config
		NSArray arr = (NSArray) rootDict.objectForKey("profilearray");
		if (arr == null || index >= arr.count()) {
    		return;
    	}
		NSDictionary dict = (NSDictionary) arr.objectAtIndex(index);
		if (dict != null) {
			dict.put("profilename", name);
			dict.put("profileip", address);
			dict.put("profileport", port);
			this.save();
		}
	}

	public void setFileForProfileAt(String name, String address, String port, String filename, int index) {
		if (rootDict == null) {
			rootDict = new NSDictionary();
		}
		if (filename == null || filename.length() == 0) {
			return;
		}
		// The file must already exist in document storage. A null name, address or port leaves
		// that field unchanged.
		if (!QuickFile.fileExistsInDoc(filename)) {
			return;
		}
		if (index < 0) {
			return;
		}
        //config
		NSArray arr = (NSArray) rootDict.objectForKey("profilearray");
		if (arr == null || index >= arr.count()) {
    		return;
    	}
		NSDictionary dict = (NSDictionary) arr.objectAtIndex(index);
		if (dict != null) {
			dict.put("profilefile", filename);
			if (name != null) {
				dict.put("profilename", name);
			}
			if (address != null) {
				dict.put("profileip", address);
			}
			if (port != null) {
				dict.put("profileport", port);
			}
			this.save();
			// Attaching a file can change what the selected profile loads, so the same reloads as
			// a selection change run here.
			ACSettingManager.getPmng().load();
			MyApp.setFloorRefresh();
		}
	}
	
	public void removeProfileAtIndex(int index) {
		if (rootDict == null) {
			return;
		}
        //config
		NSArray arr = (NSArray) rootDict.objectForKey("profilearray");
		int selected = this.getProfileSelectedIndex();
		if (arr == null || index < 0 || index >= arr.count()) {
    		return;
    	}
		// The selected profile can't be removed, so the selection always stays on an existing
		// entry.
		if (index == selected) {
			return;
		}
		arr.remove(index);
		// Removing an entry below the selection shifts it down. For example, with selection 3,
		// removing index 1 stores selection 2. setProfileSelectedIndex does the saving, so the
		// else branch saves directly.
		if (index < selected) {
			this.setProfileSelectedIndex(selected - 1);
		}
		else {
			this.save();
		}
	}
	
	public void moveProfileFromTo(int from_index, int to_index) {
		if (rootDict == null) {
			return;
		}
		if (from_index == to_index) {
			return;
		}
        //config
		NSArray arr = (NSArray) rootDict.objectForKey("profilearray");
		if (arr == null || from_index < 0 || from_index >= arr.count()) {
    		return;
    	}
		if (to_index < 0 || to_index >= arr.count()) {
    		return;
    	}
		int selected = this.getProfileSelectedIndex();
		
		if (from_index < to_index) {
			NSObject sp = arr.objectAtIndex(from_index);
			// Shifts the entries between the two indices down by one and puts the moved entry at
			// to_index. For example, moving 1 to 3 turns A,B,C,D,E into A,C,D,B,E.
			for(int i = from_index; i < to_index; i++) {
				arr.setValue(i, arr.objectAtIndex(i+1));
			}
			arr.setValue(to_index, sp);
			// The selection follows its entry. In the example above, selection 1 becomes 3,
			// selection 2 or 3 drops by one, and selections outside 1..3 are unchanged and saved
			// directly.
			if (selected >= from_index && selected <= to_index) {
				if (selected == from_index) {
					this.setProfileSelectedIndex(to_index);
				}
				else {
					this.setProfileSelectedIndex(selected - 1);
				}
			}
			else {
				this.save();
			}
		}
		else if (from_index > to_index) {
			NSObject sp = arr.objectAtIndex(from_index);
			// Mirror case: entries between to_index and from_index shift up by one. For example,
			// moving 3 to 1 turns A,B,C,D,E into A,D,B,C,E, selection 3 becomes 1, and selections
			// 1 or 2 rise by one.
			for(int i = from_index; i > to_index; i--) {
				arr.setValue(i, arr.objectAtIndex(i-1));
			}
			arr.setValue(to_index, sp);
			if (selected >= to_index && selected <= from_index) {
				if (selected == from_index) {
					this.setProfileSelectedIndex(to_index);
				}
				else {
					this.setProfileSelectedIndex(selected + 1);
				}
			}
			else {
				this.save();
			}
		}
	}

	public void addProfile() {
		if (rootDict == null) {
			return;
		}
        //config
		NSArray arr = (NSArray) rootDict.objectForKey("profilearray");
		if (arr == null) {
			return;
		}
		//create dict
		NSDictionary dict = new NSDictionary();
		dict.put("profilename", Defs.PROFILE_DEFAULT_NEW_NAME);
		dict.put("profileip", "192.168.1.150");
		dict.put("profilefile", "");
		//create new array
		NSArray new_arr = new NSArray(arr.count() + 1);
		for (int i = 0; i < arr.count(); i++) {
			new_arr.setValue(i, arr.objectAtIndex(i));
		}
		new_arr.setValue(arr.count(), dict); //last object
		//replace
		rootDict.put("profilearray", new_arr);
		this.save();
	}
	
	public void restoreToFactory() {
		//delete files
		QuickFile.deleteFileInDoc("setting.dc");
		QuickFile.deleteFileInDoc("auth.dc");
		//reload
		load();
		// Reloaded after load() so they read the restored settings. The auth manager then reloads
		// and starts a new login.
		ACSettingManager.getPmng().load();
		MyApp.authmanager().load();
		MyApp.authmanager().newLogin();
	}
	
}
