package com.d3a.defs;

import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;
import ac.common.network.TCP.MessageSender;
import ac.json.UploadConfigResponse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sytezo.MyApp;
import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.migbase64.CustomBase64;

import org.json.JSONObject;

/**
 * Wraps the profile dictionary; an instance holds no state beyond the dictionary and the Activity
 * used for UI feedback, so every query walks the plist tree again from the root.
 */
public class PlistManager {
	/**
	 * Root of the loaded profile; null before any load and after load(null), and then every getter
	 * returns its default and every setter does nothing.
	 */
	private NSDictionary rootDict = null;
    /**
     * Activity used only by toastSendSuc() and showDelayInfo(); it must be set through
     * setContext() before a command is sent interactively.
     */
    private Activity context;
	public PlistManager() {						
	}
	
	/**
	 * Supplies the Activity for toasts and the countdown dialog; nothing else reads it.
	 */
	public void setContext(Activity c) {
		context = c;
	}
	
	/**
	 * Writes the profile to the file named for timers rather than the regular profile file; the
	 * format is the same as in save().
	 */
	public void saveForTimer() {
		byte[] xmlData = null;
		// Unlike save(), this returns early when no profile is loaded, so no file is created from
		// a null tree.
		if(rootDict == null) {
			return;
		}
		try {
			// A null name means there is no current profile to write to, so nothing is written.
			String filename = HomeSettingManager.getCurrentProfileNameForTimer();
			if(filename == null) {
				return;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Serializes the whole tree to XML in memory first, so the file is opened only once
			// encoding has succeeded.
			PropertyListParser.saveAsXML(rootDict, baos);
			xmlData = baos.toByteArray();
			
			// The file holds Base64 text, not raw XML; loadEncodedDoc() joins the lines and
			// decodes this text back.
			byte[] encodedData = CustomBase64.encodeToByte(xmlData, true);
			// FileOutputStream replaces the previous file contents, so each save stores a full
			// snapshot rather than appending.
			FileOutputStream fos = new FileOutputStream(filename);
			fos.write(encodedData);
			baos.close();
			
			fos.flush();
			fos.close();
			
		} catch (Exception e) {						
		}
	}
	
	/**
	 * Persists the whole profile to the current profile file as Base64-encoded plist XML; any
	 * exception, including a null rootDict, is swallowed and the file is left as it was or partly
	 * written.
	 */
	public void save() {
		byte[] xmlData = null;
		try {
			// Without a current profile name there is nowhere to save, so the in-memory edits stay
			// unsaved.
			String filename = HomeSettingManager.getCurrentProfileName();
			if(filename == null) {
				return;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PropertyListParser.saveAsXML(rootDict, baos);
			xmlData = baos.toByteArray();
			
			byte[] encodedData = CustomBase64.encodeToByte(xmlData, true);
			FileOutputStream fos = new FileOutputStream(filename);
			fos.write(encodedData);
			baos.close();
			
			fos.flush();
			fos.close();
			
		} catch (Exception e) {						
		}
	}
	
	/**
	 * Reloads the current profile from the path HomeSettingManager reports; a null path clears the
	 * profile.
	 */
	public void load() {
        load(HomeSettingManager.getCurrentProfileName());
	}

	/**
	 * Replaces the in-memory profile with the one at filepath; null leaves rootDict null, so all
	 * accessors fall back to defaults.
	 */
	public void load(String filepath) {
		if (filepath == null) {
			rootDict = null;
			return;
		}
		// An empty dictionary is installed first, so if decoding fails the getters see an empty
		// profile (zero floors, controls and timers) rather than the previous one.
		rootDict = new NSDictionary();
		loadEncodedDoc(filepath);
	}
	
    /**
     * Reads the bundled "profile.dc" asset, decodes it the same way as a stored profile and then
     * saves it to the current profile file, so the built-in profile becomes the user's profile.
     */
    public void loadBuiltIn() {
		try {
			InputStream stream = MyApp.context().getResources().getAssets().open("profile.dc");
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			StringBuilder out = new StringBuilder();
		    String line;
		    // readLine() drops line breaks, so the Base64 lines are joined into one unbroken
		    // string before decoding.
		    while ((line = reader.readLine()) != null) {
		      out.append(line);
		    }
		    String data = out.toString();
			reader.close();
			stream.close();
			// The cast assumes the plist root is a dictionary; any other root throws and lands in
			// the catch, leaving rootDict unchanged.
			rootDict = (NSDictionary)PropertyListParser.parse(CustomBase64.decodeFast(data));
			Defs.vlog("suc to read built-in profile");
			// Writing straight away means later load() calls find this profile on disk.
			save();
		} catch (Exception e) {
			e.printStackTrace();			
			Defs.vlog("fail to read built-in profile");
		}
    }
	
	/**
	 * Decodes the Base64 file at the path into rootDict and returns true on success; on any
	 * failure it logs and returns false, and rootDict keeps whatever it held before, which for
	 * load(String) is an empty dictionary.
	 */
	public boolean loadEncodedDoc(String file) {
		boolean r = false;
	    try {
			FileInputStream stream = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			StringBuilder out = new StringBuilder();
		    String line;
		    // Lines are concatenated with no separator, matching how the Base64 text was split
		    // into lines when saved.
		    while ((line = reader.readLine()) != null) {
		      out.append(line);
		    }
		    String data = out.toString();

            // Logs memory use before and after parsing, since the whole decoded profile is built
            // in memory at once.
            MyApp.displayBriefMemory();
			// A root that isn't a dictionary throws ClassCastException here, so the method reports
			// failure.
			rootDict = (NSDictionary)PropertyListParser.parse(CustomBase64.decodeFast(data));
            MyApp.displayBriefMemory();
			reader.close();			
			stream.close();			
			r = true;						
			Defs.vlog("suc to read profile in doc");
			// Decodes the data a second time only to log the full profile text.
			Defs.vlog("profile: " + new String(CustomBase64.decodeFast(data)));
	    } catch (Exception e) {			
			r = false;			
			Defs.vlog("fail to read profile in doc");
	    }
		return r;
	}		
	
	/**
	 * Number of floors, that is the size of the "sections" array; 0 when no profile or no sections
	 * exist.
	 */
	public int getFloorCount() {
		int count = 0;
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null) {
				count = sections.count();
			}
		}
		return count;
	}
	
	/**
	 * Labels hold two parts joined by "_enter_"; "Hall_enter_North" gives "Hall", and a second
	 * part of "empty" blanks the whole name.
	 */
	public String getFloorFirstNameAtFloor(int floor) {
		String n = getFloorNameAtFloor(floor);				
		
		// split() on a label without the separator returns one element, so "Hall" yields "Hall"
		// here and "" from the second-name getter.
		String[] names =  n.split("_enter_");
		if(names.length > 1) {
			// "X_enter_empty" returns "" even for the first part, so a label can be stored as
			// blank while keeping the two-part form.
			if(names[1].equals("empty")) {
				return "";
			}
		}
		if(names.length > 0) {
			return names[0];
		}							
		return "";
	}
	
	/**
	 * Returns the part after "_enter_", or "" when the label has no second part or the second part
	 * is "empty".
	 */
	public String getFloorSecondNameAtFloor(int floor) {
		String n = getFloorNameAtFloor(floor);				
		
		String[] names =  n.split("_enter_");
		if(names.length > 1) {
			if(names[1].equals("empty")) {
				return "";
			}
		}
		// Only a label that contains the separator has a second part; "Hall_enter_North" returns
		// "North".
		if(names.length > 1) {
			return names[1];
		}							
		return "";
	}
	
	/**
	 * Raw "label" string of the floor at that index, or "" when the profile, the sections array or
	 * the floor is missing or the index is out of range.
	 */
	private String getFloorNameAtFloor(int floor) {
		String name = "";
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			// Bounds are checked before objectAtIndex(), so any negative or too-large floor falls
			// through to the empty default instead of throwing.
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				// The key is looked up twice; the inner null test repeats the outer one and
				// changes nothing.
				if(sectionDict != null && sectionDict.objectForKey("label") != null) {
					NSObject object = sectionDict.objectForKey("label");
					if(object != null) {
						String old_name = object.toString();
						// An empty label is treated the same as a missing one, so the result stays
						// "".
						if(old_name != null && old_name.length() != 0) {
							name = old_name;
						}	
					}									
				}			
			}
		}							
		return name;		
	}
	
	/**
	 * Stores the two name parts as one "firstname_enter_secondname" label and saves; a null part
	 * makes the call do nothing, while empty parts are stored, e.g. ("", "") becomes "_enter_".
	 */
	public void setFloorNameAtFloor(int floor, String firstname, String secondname) {
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null) {
					if(firstname != null && secondname != null) {
						// The joined form is the one the two first/second-name getters split apart
						// again.
						sectionDict.put("label", firstname + "_enter_" + secondname);
						save();
					}
				}				
			}
		}	
	}
	
	/**
	 * Stores the floor's password under "pw" and saves; an empty string is stored and then counts
	 * as no password.
	 */
	public void setFloorPwAtFloor(int floor, String pw) {
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null) {
					if(pw != null) {
						sectionDict.put("pw", pw);
						save();
					}
				}				
			}
		}			
	}
	
	/**
	 * Returns the floor's stored password, or "" when none is set, the floor is out of range or
	 * the profile is missing.
	 */
	public String getFloorPwAtFloor(int floor) {
		String pw = "";
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null && sectionDict.objectForKey("pw") != null) {
					NSObject object = sectionDict.objectForKey("pw");
					if(object != null) {
						String old_pw = object.toString();
						if(old_pw != null && old_pw.length() != 0) {
							pw = old_pw;
						}	
					}									
				}			
			}
		}		
		return pw;		
	}
	
	/**
	 * A floor is treated as protected exactly when its stored password is non-empty.
	 */
	public boolean getFloorPwEnabledAtFloor(int floor) {
		boolean pw_enabled = false;	
		String pw = getFloorPwAtFloor(floor);
		if(pw != null && pw.length() != 0) {
			pw_enabled = true;
		}
		return pw_enabled;		
	}
	
    /**
     * True only when the floor has a non-empty password and input_pw equals it exactly; an empty
     * input never matches, so an unprotected floor always returns false.
     */
    public boolean getFloorPwRightAtFloor(int floor, String input_pw) {
		boolean pw_right = false;			
		String pw = getFloorPwAtFloor(floor);
		if(pw != null && pw.length() != 0) {
			// Rejecting empty input keeps "" from ever matching, which the non-empty password
			// check already ensures as well.
			if(input_pw != null && input_pw.length() != 0) {
				if(pw.equals(input_pw)) {
					pw_right = true;
				}				
			}
		}
		return pw_right;		
	}
		
	/**
	 * Stores the floor's background name under "bg" and saves; null is ignored, an empty string is
	 * stored.
	 */
	public void setFloorBgAtFloor(int floor, String bg_name) {
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null) {
					if(bg_name != null) {
						sectionDict.put("bg", bg_name);
						save();
					}
				}				
			}
		}					
	}
	
	/**
	 * Returns the floor's background name, or "" when none is set or the floor index is out of
	 * range.
	 */
	public String getFloorBgAtFloor(int floor) {
		String bg_name = "";
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null && sectionDict.objectForKey("bg") != null) {
					NSObject object = sectionDict.objectForKey("bg");
					if(object != null) {
						String old_name = object.toString();
						if(old_name != null && old_name.length() != 0) {
							bg_name = old_name;
						}	
					}									
				}			
			}
		}		
		return bg_name;		
	}
	
	/**
	 * Returns the floor's stored colour only when Icons.colorIsValid accepts it, so a corrupt
	 * value yields the default "#e8e8e8" rather than reaching the UI.
	 */
	public String getFloorColorAtFloor(int floor) {	
		String color = "#e8e8e8";
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null && sectionDict.objectForKey("color") != null) {
					NSObject object = sectionDict.objectForKey("color");
					if(object != null) {
						String old_color = object.toString();
						if(Icons.colorIsValid(old_color)) {
							color = old_color;
						}	
					}									
				}			
			}
		}		
		return color;				
	}
	
	/**
	 * Validates the colour before touching the tree, so an invalid value neither changes the
	 * profile nor triggers a save.
	 */
	public void setFloorColorAtFloor(int floor, String color) {
		if(rootDict != null && Icons.colorIsValid(color)) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null) {
					sectionDict.put("color", color);
					save();
				}				
			}
		}				
	}	
	
	/**
	 * Returns the floor icon colour, falling back to "#4b4b4b" when the stored value is missing or
	 * fails Icons.colorIsValid.
	 */
	public String getFloorIconColorAtFloor(int floor) {
		String iconcolor = "#4b4b4b";
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null && sectionDict.objectForKey("iconcolor") != null) {
					NSObject object = sectionDict.objectForKey("iconcolor");
					if(object != null) {
						String old_iconcolor = object.toString();
						if(Icons.colorIsValid(old_iconcolor)) {
							iconcolor = old_iconcolor;
						}	
					}									
				}			
			}
		}		
		return iconcolor;					
	}
	
	/**
	 * Stores a validated icon colour under "iconcolor" and saves; invalid colours are ignored.
	 */
	public void setFloorIconColorAtFloor(int floor, String iconcolor) {
		if(rootDict != null && Icons.colorIsValid(iconcolor)) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null) {
					sectionDict.put("iconcolor", iconcolor);
					save();
				}				
			}
		}								
	}
	
	/**
	 * Returns the floor icon string if Icons.iconIsValid accepts it, otherwise the default icon as
	 * hex text.
	 */
	public String getFloorIconAtFloor(int floor) {	
		// "%4x" writes the icon number as lower-case hex padded with spaces to width 4, so a value
		// of 0xabc would become " abc".
		String icon = String.format("%4x", Icons.FLOOR_RECT_DEFAULT);	
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null && sectionDict.objectForKey("icon") != null) {
					NSObject object = sectionDict.objectForKey("icon");
					if(object != null) {
						String old_icon = object.toString();
						if(Icons.iconIsValid(old_icon)) {
							icon = old_icon;
						}	
					}									
				}			
			}
		}		
		return icon;				
	}
	
	/**
	 * Stores a validated icon under "icon" and saves; invalid icons are ignored.
	 */
	public void setFloorIconAtFloor(int floor, String icon) {
		if(rootDict != null && Icons.iconIsValid(icon)) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null) {
					sectionDict.put("icon", icon);
					save();
				}				
			}
		}								
	}	
	
    /**
     * Number of rooms on a floor, the size of its "pages" array; 0 when the floor or its pages are
     * missing.
     */
    public int getRoomCountAtFloor(int floor) {
		int count = 0;
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null) {
					NSArray pages = (NSArray)sectionDict.objectForKey("pages");
					if(pages != null) {
						count = pages.count();
					}
				}				
			}
		}
		return count;
    }
	
	/**
	 * Same "_enter_" split as for floors, applied to the room's label; "Kitchen_enter_empty"
	 * returns "".
	 */
	public String getRoomFirstNameAtFloor(int floor, int room) {
		String n = getRoomNameAtFloor(floor, room);				
		
		String[] names =  n.split("_enter_");
		if(names.length > 1) {
			if(names[1].equals("empty")) {
				return "";
			}
		}
		if(names.length > 0) {
			return names[0];
		}							
		return "";
	}
	
	/**
	 * Part of the room label after "_enter_", or "" when absent or equal to "empty".
	 */
	public String getRoomSecondNameAtFloor(int floor, int room) {
		String n = getRoomNameAtFloor(floor, room);				
		
		String[] names =  n.split("_enter_");
		if(names.length > 1) {
			if(names[1].equals("empty")) {
				return "";
			}
		}
		if(names.length > 1) {
			return names[1];
		}							
		return "";
	}
		
	/**
	 * Walks sections[floor].pages[room].label, checking both indices, and returns "" whenever any
	 * step is missing.
	 */
	private String getRoomNameAtFloor(int floor, int room) {
		String name = "";
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null) {
					NSArray pages = (NSArray)sectionDict.objectForKey("pages");
					// The room index is checked against this floor's own pages array, since floors
					// can hold different numbers of rooms.
					if(pages != null && room < pages.count() && room >= 0) {
						NSDictionary pageDict = (NSDictionary)pages.objectAtIndex(room);
						if(pageDict != null && pageDict.objectForKey("label") != null) {
							NSObject object = pageDict.objectForKey("label");
							if(object != null) {
								String old_name = object.toString();
								if(old_name != null && old_name.length() != 0) {
									name = old_name;
								}	
							}									
						}
					}
				}				
			}
		}		
		return name;
	}
		
	/**
	 * Returns the room's background name, or "" when it isn't set or either index is out of range.
	 */
	public String getRoomBgAtFloor(int floor, int room) {
		String bg_name = "";
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null) {
					NSArray pages = (NSArray)sectionDict.objectForKey("pages");
					if(pages != null && room < pages.count() && room >= 0) {
						NSDictionary pageDict = (NSDictionary)pages.objectAtIndex(room);
						if(pageDict != null && pageDict.objectForKey("bg") != null) {
							NSObject object = pageDict.objectForKey("bg");
							if(object != null) {
								String old_name = object.toString();
								if(old_name != null && old_name.length() != 0) {
									bg_name = old_name;
								}	
							}									
						}
					}
				}				
			}
		}		
		return bg_name;				
	}
	
	/**
	 * Stores the room background under "bg" and saves; a null bg is ignored.
	 */
	public void setRoomBgAtFloor(int floor, int room, String bg) {
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null) {
					NSArray pages = (NSArray)sectionDict.objectForKey("pages");
					if(pages != null && room < pages.count() && room >= 0) {
						NSDictionary pageDict = (NSDictionary)pages.objectAtIndex(room);
						if(pageDict != null) {
							if(bg != null) {
								pageDict.put("bg", bg);
								save();
							}
						}
					}
				}				
			}
		}						
	}
	
	/**
	 * Joins the two room name parts with "_enter_" and saves; both parts must be non-null,
	 * otherwise nothing changes.
	 */
	public void setRoomNameAtFloor(int floor, int room, String firstname, String secondname) {
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null) {
					NSArray pages = (NSArray)sectionDict.objectForKey("pages");
					if(pages != null && room < pages.count() && room >= 0) {
						NSDictionary pageDict = (NSDictionary)pages.objectAtIndex(room);
						if(pageDict != null) {
							if(firstname != null && secondname != null) {
								pageDict.put("label", firstname + "_enter_" + secondname);
								save();
							}
						}
					}
				}				
			}
		}	
	}
	
	/**
	 * Returns the room icon when Icons.iconIsValid accepts it, otherwise the room default
	 * formatted as 4-wide hex.
	 */
	public String getRoomIconAtFloor(int floor, int room) {	
		String icon = String.format("%4x", Icons.ROOM_RECT_DEFAULT);	
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null) {
					NSArray pages = (NSArray)sectionDict.objectForKey("pages");
					if(pages != null && room < pages.count() && room >= 0) {
						NSDictionary pageDict = (NSDictionary)pages.objectAtIndex(room);
						if(pageDict != null && pageDict.objectForKey("icon") != null) {
							NSObject object = pageDict.objectForKey("icon");
							if(object != null) {
								String old_icon = object.toString();
								if(Icons.iconIsValid(old_icon)) {
									icon = old_icon;
								}	
							}									
						}
					}
				}				
			}
		}		
		return icon;				
	}
	
	/**
	 * Stores a validated room icon and saves; invalid icons and out-of-range indices are ignored.
	 */
	public void setRoomIconAtFloor(int floor, int room, String icon) {
		if(rootDict != null && Icons.iconIsValid(icon)) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null) {
					NSArray pages = (NSArray)sectionDict.objectForKey("pages");
					if(pages != null && room < pages.count() && room >= 0) {
						NSDictionary pageDict = (NSDictionary)pages.objectAtIndex(room);
						if(pageDict != null) {
							pageDict.put("icon", icon);
							save();
						}
					}
				}				
			}
		}								
	}	
	
	/**
	 * Returns the room colour when valid, otherwise "#e8e8e8", the same default used for floors
	 * and controls.
	 */
	public String getRoomColorAtFloor(int floor, int room) {	
		String color = "#e8e8e8";
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null) {
					NSArray pages = (NSArray)sectionDict.objectForKey("pages");
					if(pages != null && room < pages.count() && room >= 0) {
						NSDictionary pageDict = (NSDictionary)pages.objectAtIndex(room);
						if(pageDict != null && pageDict.objectForKey("color") != null) {
							NSObject object = pageDict.objectForKey("color");
							if(object != null) {
								String old_color = object.toString();
								if(Icons.colorIsValid(old_color)) {
									color = old_color;
								}	
							}									
						}
					}
				}				
			}
		}		
		return color;				
	}
	
	/**
	 * Stores a validated room colour and saves.
	 */
	public void setRoomColorAtFloor(int floor, int room, String color) {
		if(rootDict != null && Icons.colorIsValid(color)) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) { 
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null) {
					NSArray pages = (NSArray)sectionDict.objectForKey("pages");
					if(pages != null && room < pages.count() && room >= 0) {
						NSDictionary pageDict = (NSDictionary)pages.objectAtIndex(room);
						if(pageDict != null) {
							pageDict.put("color", color);
							save();
						}
					}
				}				
			}
		}									
	}
	
	/**
	 * Returns the room icon colour when valid, otherwise "#4b4b4b".
	 */
	public String getRoomIconColorAtFloor(int floor, int room) {
		String iconcolor = "#4b4b4b";
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null) {
					NSArray pages = (NSArray)sectionDict.objectForKey("pages");
					if(pages != null && room < pages.count() && room >= 0) {
						NSDictionary pageDict = (NSDictionary)pages.objectAtIndex(room);
						if(pageDict != null && pageDict.objectForKey("iconcolor") != null) {
							NSObject object = pageDict.objectForKey("iconcolor");
							if(object != null) {
								String old_iconcolor = object.toString();
								if(Icons.colorIsValid(old_iconcolor)) {
									iconcolor = old_iconcolor;
								}	
							}
						}
					}
				}				
			}
		}		
		return iconcolor;					
	}
	
	/**
	 * Stores a validated room icon colour and saves.
	 */
	public void setRoomIconColorAtFloor(int floor, int room, String iconcolor) {
		if(rootDict != null && Icons.colorIsValid(iconcolor)) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null) {
					NSArray pages = (NSArray)sectionDict.objectForKey("pages");
					if(pages != null && room < pages.count() && room >= 0) {
						NSDictionary pageDict = (NSDictionary)pages.objectAtIndex(room);
						if(pageDict != null) {
							pageDict.put("iconcolor", iconcolor);
							save();
						}
					}
				}				
			}
		}											
	}
		
	/**
	 * Number of entries in the room's "controlAndDisplayElements" array; each entry is a number
	 * pointing into the top-level "controls" array.
	 */
	public int getControlCountInRoomAtFloor(int floor, int room) {
		int count = 0;
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null) {
					NSArray pages = (NSArray)sectionDict.objectForKey("pages");
					if(pages != null && room < pages.count() && room >= 0) {
						NSDictionary pageDict = (NSDictionary)pages.objectAtIndex(room);
						if(pageDict != null) {
							// Rooms hold only indices, so a control's definition is shared through
							// "controls" and looked up by getControlIdInRoomAtFloor().
							NSArray controls = (NSArray)pageDict.objectForKey("controlAndDisplayElements");
							if(controls != null) {
								count = controls.count();
							}
						}
					}
				}				
			}
		}
		return count;		
	}
	
	/**
	 * Returns the control index stored at position control in the room's element list; a
	 * non-integer entry gives 0.
	 */
	public int getControlIdInRoomAtFloor(int floor, int room, int control) {
		int id = 0;
		if(rootDict != null) {
			NSArray sections = (NSArray)rootDict.objectForKey("sections");
			if(sections != null && floor < sections.count() && floor >= 0) {
				NSDictionary sectionDict = (NSDictionary)sections.objectAtIndex(floor);
				if(sectionDict != null) {
					NSArray pages = (NSArray)sectionDict.objectForKey("pages");
					if(pages != null && room < pages.count() && room >= 0) {
						NSDictionary pageDict = (NSDictionary)pages.objectAtIndex(room);
						if(pageDict != null) {
							NSArray controls = (NSArray)pageDict.objectForKey("controlAndDisplayElements");
							if(controls != null) {
								// The cast assumes every element is an NSNumber.
								NSNumber object = (NSNumber)controls.objectAtIndex(control);
								if(object != null) {
									// Only integer-typed numbers are accepted, so a real such as
									// 2.0 is not turned into an index and the result stays 0.
									if(object.type() == NSNumber.INTEGER) {
										id = ((NSNumber) object).intValue();
									}	
								}								
							}
						}
					}
				}				
			}
		}		
		return id;		
	}
	
	/**
	 * Raw label of the control at that index in the top-level "controls" array, or "" when
	 * missing.
	 */
	private String getControlName(int index) {
		String name = "";
		if(rootDict != null) {
			// Controls are indexed globally, not per room, so index here is the value returned by
			// getControlIdInRoomAtFloor().
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null && controlDict.objectForKey("label") != null) {
					NSObject object = controlDict.objectForKey("label");
					if(object != null) {
						String old_name = object.toString();
						if(old_name != null && old_name.length() != 0) {
							name = old_name;
						}	
					}									
				}			
			}
		}							
		return name;		
	}
	
	/**
	 * Picks a default row icon from the control's type and returns the stored "icon" instead when
	 * it passes Icons.iconIsValid.
	 */
	public String getControlIconOffState(int index) {
		Defs.ControlType type = getControlTypeAtIndex(index);		
		// DButton and any MButton with up to six buttons keep this starting value, because their
		// cases don't set an icon.
		int icon = Icons.CONTROL_ROW_LESS_BUTTON;
		switch (type) {
			case Switch:
				icon = Icons.CONTROL_ROW_SWITCH_OFF;
			break;
			case Slider:
				icon = Icons.CONTROL_ROW_SLIDER_OFF;
			break;
			case Scene:
				icon = Icons.CONTROL_ROW_SCENE_BUTTON;
			break;
			case DButton:
			break;
			// For a multi-button control, more than six buttons switches to a different row icon;
			// for example 8 buttons select the MORE_BUTTON icon, 4 keep LESS_BUTTON.
			case MButton: {
				int button_num = getButtonNumForMButton(index);
				if(button_num > 6) {
					icon = Icons.CONTROL_ROW_MORE_BUTTON;
				}
			}
			break;			
			
			case CameraRtsp: case CameraHk: case CameraDh:
				icon = Icons.CONTROL_ROW_CAMERA;
			break;
			
			case StandAC: case SimpleHeat:
				icon = Icons.CONTROL_ROW_HEAT_SIMPLE;			
			break;
			
			case ColorPicker:
				icon = Icons.CONTROL_ROW_COLORPICKER;
			break;
			
			default:
				icon = Icons.CONTROL_ROW_BUTTON;
			break;
		}
		
		// The chosen default is rendered as 4-wide hex, the same text form the stored icons use.
		String defaultIcon = String.format("%4x", icon);		
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				// A stored icon overrides the type default only when valid, so an invalid value
				// still shows the type-based icon.
				if(controlDict != null && controlDict.objectForKey("icon") != null) {
					NSObject object = controlDict.objectForKey("icon");
					if(object != null) {
						String old_icon = object.toString();
						if(Icons.iconIsValid(old_icon)) {
							defaultIcon = old_icon;
						}	
					}									
				}			
			}
		}							
		return defaultIcon;			
	}	
	
	/**
	 * Stores a validated control icon and saves; invalid values are ignored.
	 */
	public void setControlIcon(int index, String icon) {
		if(rootDict != null && Icons.iconIsValid(icon)) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null) {
					controlDict.put("icon", icon);
					save();
				}
			}
		}
	}
	
	/**
	 * Returns the control colour when valid, otherwise "#e8e8e8".
	 */
	public String getControlColor(int index) {			
		String color = "#e8e8e8";
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null && controlDict.objectForKey("color") != null) {
					NSObject object = controlDict.objectForKey("color");
					if(object != null) {
						String old_color = object.toString();
						if(Icons.colorIsValid(old_color)) {
							color = old_color;
						}	
					}									
				}			
			}
		}
		return color;			
	}
	
	/**
	 * Stores a validated control colour under "color" and saves.
	 */
	public void setControlColor(int index, String color) {
		if(rootDict != null && Icons.colorIsValid(color)) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null) {
					controlDict.put("color", color);
					save();
				}
			}
		}									
	}
	
	/**
	 * Returns the control name colour from "namecolor" when valid, otherwise "#4b4b4b".
	 */
	public String getControlNameColor(int index) {				
		String namecolor = "#4b4b4b";
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null && controlDict.objectForKey("namecolor") != null) {
					NSObject object = controlDict.objectForKey("namecolor");
					if(object != null) {
						String old_namecolor = object.toString();
						if(Icons.colorIsValid(old_namecolor)) {
							namecolor = old_namecolor;
						}	
					}									
				}			
			}
		}
		return namecolor;		
	}
	
	/**
	 * Returns the control icon colour from "iconcolor" when valid, otherwise "#4b4b4b".
	 */
	public String getControlIconColor(int index) {	
		String iconcolor = "#4b4b4b";
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null && controlDict.objectForKey("iconcolor") != null) {
					NSObject object = controlDict.objectForKey("iconcolor");
					if(object != null) {
						String old_iconcolor = object.toString();
						if(Icons.colorIsValid(old_iconcolor)) {
							iconcolor = old_iconcolor;
						}	
					}									
				}			
			}
		}
		return iconcolor;		
	}	
	
	/**
	 * Stores a validated name colour and saves.
	 */
	public void setControlNameColor(int index, String color) {
		if(rootDict != null && Icons.colorIsValid(color)) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null) {
					controlDict.put("namecolor", color);
					save();
				}
			}
		}											
	}
	
	/**
	 * Stores a validated icon colour and saves.
	 */
	public void setControlIconColor(int index, String color) {
		if(rootDict != null && Icons.colorIsValid(color)) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null) {
					controlDict.put("iconcolor", color);
					save();
				}
			}
		}													
	}		
	
	/**
	 * First part of the control label split on "_enter_", or "" if the second part is "empty".
	 */
	public String getControlFirstNameAtIndex(int index) {
		String n = getControlName(index);		
		
		String[] names = n.split("_enter_");
		if(names.length > 1) {
			if(names[1].equals("empty")) {
				return "";
			}
		}
		if(names.length > 0) {
			return names[0];
		}			
		return "";
	}
	
	/**
	 * Second part of the control label, or "" when there is none or it is "empty".
	 */
	public String getControlSecondNameAtIndex(int index) {
		String n = getControlName(index);		
		
		String[] names = n.split("_enter_");
		if(names.length > 1) {
			if(names[1].equals("empty")) {
				return "";
			}
		}
		if(names.length > 1) {
			return names[1];
		}			
		return "";
	}
	
	/**
	 * Stores both name parts joined by "_enter_" and saves; both must be non-null.
	 */
	public void setControlNameAtIndex(int index, String firstname, String secondname) {
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null) {
					if(firstname != null && secondname != null) {
						controlDict.put("label", firstname + "_enter_" + secondname);
						save();
					}
				}
			}
		}			
	}

    /**
     * Returns the control's "url" lower-cased with the English locale, or "" when it isn't set;
     * getControlTypeAtIndex() relies on this lower-cased form to detect the scheme.
     */
    public String getControlCameraOriginalUrlLowerCase(int control) {
		String name =  "";
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && control < controls.count() && control >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
				if(controlDict != null && controlDict.objectForKey("url") != null) {
					NSObject object = controlDict.objectForKey("url");
					if(object != null) {
						String old_name = object.toString();
						if(old_name != null && old_name.length() != 0) {
							// Lower-casing makes the scheme checks case-insensitive, but it also
							// lower-cases any user name or password embedded in the URL.
							name = old_name.toLowerCase(Locale.ENGLISH);
						}	
					}									
				}			
			}
		}							
		return name;		
	}		
	
    public String getControlCameraHkUrl(int control) {
		String name =  "hk://";
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && control < controls.count() && control >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
				if(controlDict != null && controlDict.objectForKey("url") != null) {
					NSObject object = controlDict.objectForKey("url");
					if(object != null) {
						String old_name = object.toString();
						if(old_name != null && old_name.length() != 0) {
							if(old_name.startsWith("hk://")) {
								name = old_name.toLowerCase(Locale.ENGLISH);
							} 
						}	
					}									
				}			
			}
		}	
		name = name.substring(5);
		return name;		
	}		
    
	/**
	 * Returns the separately stored RTSP user name, or null when absent; getRtspUrlAdminPwd() uses
	 * it only together with a stored password.
	 */
	private String getControlRtspUsr(int index) {
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null && controlDict.objectForKey("urlusr") != null) {
					NSObject object = controlDict.objectForKey("urlusr");
					if(object != null) {
						String old_name = object.toString();
						if(old_name != null) {
							return old_name;
						}	
					}									
				}			
			}
		}							
		return null;		
	}	
	/**
	 * Returns the separately stored RTSP password, or null when absent.
	 */
	private String getControlRtspPwd(int index) {
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null && controlDict.objectForKey("urlpwd") != null) {
					NSObject object = controlDict.objectForKey("urlpwd");
					if(object != null) {
						String old_name = object.toString();
						if(old_name != null) {
							return old_name;
						}	
					}									
				}			
			}
		}							
		return null;		
	}	
	/**
	 * Stores the camera URL and saves; null and empty URLs are ignored so an existing URL is never
	 * blanked.
	 */
	private void setControlRtspUrlAtIndex(int index, String url) {
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null) {
					// Requiring a non-empty URL keeps getControlTypeAtIndex() from losing the
					// scheme that decides the camera type.
					if(url != null && url.length() > 0) {
						controlDict.put("url", url);
						save();
					}
				}
			}
		}			
	}
	/**
	 * Stores the RTSP user under "urlusr" and saves; an empty string is stored.
	 */
	private void setControlRtspUsrAtIndex(int index, String usr) {
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null) {
					if(usr != null) {
						controlDict.put("urlusr", usr);
						save();
					}
				}
			}
		}			
	}
	/**
	 * Stores the RTSP password under "urlpwd" and saves; an empty string is stored.
	 */
	private void setControlRtspPwdAtIndex(int index, String pwd) {
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null) {
					if(pwd != null) {
						controlDict.put("urlpwd", pwd);
						save();
					}
				}
			}
		}			
	}	
	
	/**
	 * Writes URL, user and password together, and only when all three are non-null and the URL
	 * non-empty, so the fields are never left half updated; each setter saves on its own, giving
	 * three writes.
	 */
	public void setRtspUrlAdminPwd(int index, String url, String usr, String pwd) {
		// User and password may be empty, which lets the credentials be cleared while keeping the
		// URL.
		if(url != null && url.length() > 0 && usr != null && pwd != null) {
			setControlRtspUrlAtIndex(index, url);
			setControlRtspUsrAtIndex(index, usr);
			setControlRtspPwdAtIndex(index, pwd);			
		}
	}
	
	/**
	 * Returns {host, user, password}, parsed from the stored URL and then overridden by the
	 * separately stored user and password when both exist.
	 */
	public String[] getRtspUrlAdminPwd(int index) {
		String [] r = {"", "", ""};
		String name = getControlCameraOriginalUrlLowerCase(index);
		if(name != null && name.length() > 0) {
			String[] url = name.split("://");
			if(url.length == 2) {
				if(url[0].equalsIgnoreCase("rtsp")) {
					String[] ip_and_pw = url[1].split("@");
					if(ip_and_pw.length == 2) {
						r[0] = ip_and_pw[1];
						// "admin:pw" gives user "admin" and password "pw"; "admin" alone gives a
						// user with an empty password.
						String[] admin_pw = ip_and_pw[0].split(":");
						if(admin_pw.length == 2) {
							r[1] = admin_pw[0];
							r[2] = admin_pw[1];							
						} else if(admin_pw.length == 1) {
							r[1] = admin_pw[0];
						}
					} else if(ip_and_pw.length == 1) {
						r[0] = ip_and_pw[0];
					}
				}
			} else if(url.length == 1) {
				// A bare value without a scheme is treated as the host.
				r[0] = url[0];
			}
		}
		// The separate fields keep their original case, unlike the lower-cased URL parse above.
		String usr = getControlRtspUsr(index);
		String pwd = getControlRtspPwd(index);
		// Both must exist to override, so a stored user without a password leaves the values
		// parsed from the URL in place.
		if(usr != null && pwd != null) {
			r[1] = usr;
			r[2] = pwd;
		}
		return r;
	}
	
	public String getRtspUrl(int index) {
		String r = "rtsp://";
		String [] admin_pw = getRtspUrlAdminPwd(index);
		if(admin_pw[0].length() > 0) {
			if(admin_pw[1].length() > 0) {
				r = "rtsp://" + admin_pw[1] + ":" + admin_pw[2] + "@" + admin_pw[0];
			} else {
				r = "rtsp://" + admin_pw[0];
			}
		}
		return r;
	}
	
	/**
	 * Size of the top-level "controls" array, or 0 when missing; scene and timer code use it to
	 * bound control indices parsed from keys.
	 */
	public int getControlCount() {
		int count = 0;
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null) {
				count = controls.count();
			}
		}
		return count;		
	}
	
	/**
	 * Maps the control's "controlType" string to Defs.ControlType, looking at further keys or the
	 * URL for some types; anything unrecognised or missing gives Unknown.
	 */
	public Defs.ControlType getControlTypeAtIndex(int index) {
		Defs.ControlType type = Defs.ControlType.Unknown;
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null && controlDict.objectForKey("controlType") != null) {
					NSObject object = controlDict.objectForKey("controlType");
					if(object != null) {
						String old_type = object.toString();
						if(old_type != null && old_type.length() != 0) {
							// A VersatileControl's kind depends on which sub-dictionary exists,
							// checked in the order button, slider, switch, so a control holding
							// both "button" and "slider" counts as Button.
							if(old_type.equals("VersatileControl")) {
								if(controlDict.objectForKey("button") != null) {
									type = Defs.ControlType.Button;
								} else if(controlDict.objectForKey("slider") != null) {
									type = Defs.ControlType.Slider;					
								} else if(controlDict.objectForKey("switch") != null) {
									type = Defs.ControlType.Switch;
								} 									
							} else if(old_type.equals("Label")) {
								// A Label is either a plain label or a value display, depending on
								// its "privatefield" text; any other value leaves Unknown.
								if(controlDict.objectForKey("privatefield") != null) {
									String private_filed = controlDict.objectForKey("privatefield").toString();
									if(private_filed.equals("label")) {
										type = Defs.ControlType.Label;
									} else if(private_filed.equals("valuedisplay")) {
										type = Defs.ControlType.Value;
									}
								}
							} else if(old_type.equals("ValueDisplay")) {
								type = Defs.ControlType.Value;
							} else if(old_type.equals("WebcamViewer")) {
								type = Defs.ControlType.Unknown;
								String url_camera = getControlCameraOriginalUrlLowerCase(index);
								if(url_camera.startsWith("rtsp://")) {
									type = Defs.ControlType.CameraRtsp;
								} else if(url_camera.startsWith("sip://")) {
									type = Defs.ControlType.VideoSip;
								} else if(url_camera.startsWith("hk://")) {
									type = Defs.ControlType.CameraHk;
								} else if(url_camera.startsWith("dh://")) {
									type = Defs.ControlType.CameraDh;
								}
								
							} else if(old_type.equals("BlindsControl")) {
								type = Defs.ControlType.DButton;
							} else if(old_type.equals("ColorPicker")) {
								type = Defs.ControlType.ColorPicker;
							} else if(old_type.equals("airConditioner")) {
								type = Defs.ControlType.StandAC;
							} else if(old_type.equals("floorHeat")) {
								type = Defs.ControlType.StandHeat;
							} else if(old_type.equals("MultiButtonControl")) {
								type = Defs.ControlType.MButton;
							} else if(old_type.equals("simpleAirConditioner")) {
								type = Defs.ControlType.SimpleAC;
							} else if(old_type.equals("simpleFloorHeat")) {
								type = Defs.ControlType.SimpleHeat;
							} else if(old_type.equals("scene")) {
								type = Defs.ControlType.Scene;
							} 							
						}
					}									
				}			
			}
		}							
		return type;
	}
    
    /**
     * Returns the control's "displayTextForResultingValue" dictionary itself rather than a copy,
     * so changes made by the caller alter the profile.
     */
    public NSDictionary getControlValueDisplayDict(int index) {
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null && controlDict.objectForKey("displayTextForResultingValue") != null) {
					NSObject object = controlDict.objectForKey("displayTextForResultingValue");
					if(object != null) {
						return (NSDictionary)object;
					}									
				}
			}
		}							
		return null;			
	}
	
	/**
	 * Returns the value display's "precision" text, or "" when missing or empty.
	 */
	public String getValueDisplayPrecisionStringWithControlIndex(int index) {
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null && controlDict.objectForKey("precision") != null) {
					NSObject object = controlDict.objectForKey("precision");
					if(object != null) {
						String old_pre = object.toString();
						if(old_pre != null && old_pre.length() != 0) {
							return old_pre;
						}	
					}									
				}
			}
		}							
		return "";			
	}
	
	/**
	 * Stores a validated colour under "leftcolor" and saves.
	 */
	public void setBlindColorLeft(int index, String color) {	
		if(rootDict != null && Icons.colorIsValid(color)) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null) {
					controlDict.put("leftcolor", color);
					save();
				}
			}
		}										
	}
	
	/**
	 * Stores a validated colour under "rightcolor" and saves.
	 */
	public void setBlindColorRight(int index, String color) {	
		if(rootDict != null && Icons.colorIsValid(color)) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null) {
					controlDict.put("rightcolor", color);
					save();
				}
			}
		}										
	}	
	
	/**
	 * Returns the left colour when valid, otherwise "#000000".
	 */
	public String getBlindColorLeft(int index) {	
		String color = "#000000";
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null && controlDict.objectForKey("leftcolor") != null) {
					NSObject object = controlDict.objectForKey("leftcolor");
					if(object != null) {
						String old_color = object.toString();
						if(Icons.colorIsValid(old_color)) {
							color = old_color;
						}	
					}									
				}
			}
		}							
		return color;		
	}
	
	/**
	 * Returns the right colour when valid, otherwise "#000000".
	 */
	public String getBlindColorRight(int index) {
		String color = "#000000";
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null && controlDict.objectForKey("rightcolor") != null) {
					NSObject object = controlDict.objectForKey("rightcolor");
					if(object != null) {
						String old_color = object.toString();
						if(Icons.colorIsValid(old_color)) {
							color = old_color;
						}	
					}									
				}
			}
		}		
		return color;		
	}
	
	/**
	 * Stores a validated icon under "upTitle" and saves; the same key may hold plain text, which
	 * the getter returns as a label.
	 */
	public void setBlindIconLeft(int index, String icon) {	
		if(rootDict != null && Icons.iconIsValid(icon)) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null) {
					controlDict.put("upTitle", icon);
					save();
				}
			}
		}										
	}
	
	/**
	 * Stores a validated icon under "downTitle" and saves.
	 */
	public void setBlindIconRight(int index, String icon) {	
		if(rootDict != null && Icons.iconIsValid(icon)) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null) {
					controlDict.put("downTitle", icon);
					save();
				}
			}
		}										
	}	
	
	/**
	 * Returns the "upTitle" icon when valid; any other non-empty text comes back as "_label_" plus
	 * the text, so "Up" becomes "_label_Up" and the caller can show text instead of an icon.
	 */
	public String getBlindIconLeft(int index) {	
		String icon = String.format("%4x", Icons.D_M_BUTTON_DEFAULT);		
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null) {
					if(controlDict.objectForKey("upTitle") != null) {
						NSObject object = controlDict.objectForKey("upTitle");
						if(object != null) {
							String old_icon = object.toString();
							// An empty title keeps the default icon rather than producing a bare
							// "_label_".
							if(old_icon != null && old_icon.length() > 0) {
								if(Icons.iconIsValid(old_icon)) {
									icon = old_icon;
								} else {							
									// The "_label_" prefix is how callers tell stored text apart
									// from an icon code.
									icon = String.format(Locale.getDefault(), "%s%s", "_label_", old_icon);
								}
							}
						}
					}
				}
			}
		}							
		return icon;		
	}
	
	/**
	 * Same rule as the left side, applied to "downTitle".
	 */
	public String getBlindIconRight(int index) {
		String icon = String.format("%4x", Icons.D_M_BUTTON_DEFAULT);
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null) {
					if(controlDict.objectForKey("downTitle") != null) {
						NSObject object = controlDict.objectForKey("downTitle");
						if(object != null) {
							String old_icon = object.toString();
							if(old_icon != null && old_icon.length() > 0) {
								if(Icons.iconIsValid(old_icon)) {
									icon = old_icon;
								} else {							
									icon = String.format(Locale.getDefault(), "%s%s", "_label_", old_icon);
								}
							}
						}
					}
				}
			}
		}		
		return icon;		
	}
	
	/**
	 * Returns the value display's "unitString", or "" when missing.
	 */
	public String getValueDisplayUnitStringWithControlIndex(int index) {
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null && controlDict.objectForKey("unitString") != null) {
					NSObject object = controlDict.objectForKey("unitString");
					if(object != null) {
						String old_unit = object.toString();
						if(old_unit != null && old_unit.length() != 0) {
							return old_unit;
						}	
					}									
				}
			}
		}							
		return "";			
	}
	
	/**
	 * Returns the value display's "valueDescription", or "" when missing.
	 */
	public String getValueDisplayDescriptionStringWithControlIndex(int index) {
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null && controlDict.objectForKey("valueDescription") != null) {
					NSObject object = controlDict.objectForKey("valueDescription");
					if(object != null) {
						String old_des = object.toString();
						if(old_des != null && old_des.length() != 0) {
							return old_des;
						}	
					}									
				}
			}
		}							
		return "";			
	}
	
	/**
	 * Parses the control's "buttonCount" as an integer; missing, empty or non-numeric values give
	 * 0, which also keeps getControlIconOffState() and getButtonColorForMButton() on their
	 * six-or-fewer branch.
	 */
	public int getButtonNumForMButton(int index) {
		int value = 0;
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null && controlDict.objectForKey("buttonCount") != null) {
					NSObject object = controlDict.objectForKey("buttonCount");
					if(object != null) {
						String old_value = object.toString();
						if(old_value != null && old_value.length() != 0) {
							try {
								// A value such as "8.0" fails to parse and is treated as 0
								// buttons.
								value = Integer.parseInt(old_value);
							} catch (Exception e) {								
							}
						}	
					}
				}
			}
		}
		return value;			
	}	
		
	/**
	 * Returns a button's icon when valid; otherwise its non-empty "label" as "_label_" plus the
	 * text; otherwise the default icon.
	 */
	public String getButtonIconForMButton(int control, int button) {
		String icon = String.format("%4x", Icons.D_M_BUTTON_DEFAULT);
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && control < controls.count() && control >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
				if(controlDict != null) {
					NSArray buttons = (NSArray)controlDict.objectForKey("buttons");
					if(buttons != null && button >= 0 && button < buttons.count()) {
						NSDictionary buttonDict = (NSDictionary)buttons.objectAtIndex(button);
						if(buttonDict != null) {
							// Tracks whether the icon was accepted, so the label fallback runs
							// only when no valid icon exists.
							boolean valid = false;
							if(buttonDict.objectForKey("icon") != null) {
								NSObject object = buttonDict.objectForKey("icon");
								if(object != null) {
									String old_icon = object.toString();
									if(Icons.iconIsValid(old_icon)) {
										icon = old_icon;
										valid = true;
									}
								}
							}
							// The label is used only if the icon is missing or invalid, so a valid
							// icon always wins.
							if(!valid) {
								if(buttonDict.objectForKey("label") != null) {
									NSObject object = buttonDict.objectForKey("label");
									if(object != null) {
										String old_icon = object.toString();
										if(old_icon != null && old_icon.length() > 0) {
											icon = String.format(Locale.getDefault(), "%s%s", "_label_", old_icon);
										}
									}
								}								
							}
						}
					}
				}				
			}
		}		
		return icon;		
	}
	
	/**
	 * Stores a validated icon on one button of a multi-button control and saves; invalid input or
	 * indices are ignored.
	 */
	public void setButtonIconForMButton(int control, int button, String icon) {	
		if(rootDict != null && Icons.iconIsValid(icon)) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && control < controls.count() && control >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
				if(controlDict != null) {
					NSArray buttons = (NSArray)controlDict.objectForKey("buttons");
					if(buttons != null && button >= 0 && button < buttons.count()) {
						NSDictionary buttonDict = (NSDictionary)buttons.objectAtIndex(button);
						if(buttonDict != null) {
							buttonDict.put("icon", icon);
							save();
						}
					}
				}
			}
		}										
	}	
	
	/**
	 * Returns the button's icon colour when valid; otherwise black, or grey when the control has
	 * more than six buttons.
	 */
	public String getButtonColorForMButton(int control, int button) {	
		String color = "#000000";
		// With 7 or more buttons the default becomes "#848484"; a stored valid colour still
		// overrides it.
		if(getButtonNumForMButton(control) > 6) {
			color = "#848484";
		}
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && control < controls.count() && control >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
				if(controlDict != null) {
					NSArray buttons = (NSArray)controlDict.objectForKey("buttons");
					if(buttons != null && button >= 0 && button < buttons.count()) {
						NSDictionary buttonDict = (NSDictionary)buttons.objectAtIndex(button);
						if(buttonDict != null && buttonDict.objectForKey("iconcolor") != null) {
							NSObject object = buttonDict.objectForKey("iconcolor");
							if(object != null) {
								String old_color = object.toString();
								if(Icons.colorIsValid(old_color)) {
									color = old_color;
								}	
							}									
						}
					}
				}				
			}
		}							
		return color;		
	}
	
	/**
	 * Stores a validated colour on one button and saves.
	 */
	public void setButtonColorForMButton(int control, int button, String color) {
		if(rootDict != null && Icons.colorIsValid(color)) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && control < controls.count() && control >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
				if(controlDict != null) {
					NSArray buttons = (NSArray)controlDict.objectForKey("buttons");
					if(buttons != null && button >= 0 && button < buttons.count()) {
						NSDictionary buttonDict = (NSDictionary)buttons.objectAtIndex(button);
						if(buttonDict != null) {
							buttonDict.put("iconcolor", color);
							save();
						}
					}
				}				
			}
		}
	}			
	
	/**
	 * Reads the first entry of valueList under the named key of a control and returns it as an
	 * integer; -1 means it couldn't be read.
	 */
	public Integer getAcButtonInteger(int control, String button) {
		// -1 is returned when the control, the key or valueList is missing, or the entry isn't an
		// integer.
		Integer i = -1;
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && control < controls.count() && control >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
				if(controlDict != null) {					
					NSDictionary buttonDictforwh = (NSDictionary)controlDict.objectForKey(button);
					if(buttonDictforwh != null) {
						NSArray valueListforwh = (NSArray)buttonDictforwh.objectForKey("valueList");
						if(valueListforwh != null && valueListforwh.count() > 0) {
							// Only the first value is read even when the list holds several.
							NSObject object = valueListforwh.objectAtIndex(0);
							// NSNumber entries must be integer-typed; a real such as 1.5 leaves
							// -1.
							if(object != null && object.getClass().equals(NSNumber.class)) {
								object = valueListforwh.objectAtIndex(0);
								if(object != null) {
									if(((NSNumber) object).type() == NSNumber.INTEGER) {
										i = ((NSNumber) object).intValue();
									}
								}
							} else if(object != null && object.getClass().equals(NSString.class)) {
								// String entries are parsed, so "3" gives 3 and "x" leaves -1.
								String value_str = object.toString();
								try {
									i = Integer.parseInt(value_str);
								} catch (NumberFormatException e) {
								}
							}
						}									
					}
				}
			}
		}				
		return i;
	}
			
	/**
	 * Resolves the observer expression stored under observing_name into bus addresses: tokens
	 * split on spaces, and each "eN" token maps to the address of event N.
	 */
	public ArrayList<String> getObserverMsgNameArray(int control, String observing_name) {
		ArrayList<String> observer_array = new ArrayList<String>();
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && control < controls.count() && control >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
				if(controlDict != null) {	
					if(observing_name != null && observing_name.length() != 0) {
						if(controlDict.objectForKey(observing_name) != null) {
							String observing_str = controlDict.objectForKey(observing_name).toString();
							if(observing_str != null && observing_str.length() != 0) {
								// Single spaces separate tokens; empty tokens from doubled spaces
								// are skipped below.
								String[] observing_array = observing_str.split(" ");
								for (String item : observing_array) {
									if(item != null && item.length() > 0) {
										String first_item = item.substring(0, 1);
										// Only tokens starting with "e" refer to events, so "e3 x5
										// e7" yields the addresses of events 3 and 7.
										if(first_item != null && first_item.equals("e")) {
											String value_str = item.substring(1);
											try {
												int event_num = Integer.parseInt(value_str);
												// Events without an address give "" and are left
												// out, so the list can be shorter than the number of
												// tokens.
												String addr = getAddrForEvent(event_num);
												if(addr != null && addr.length() != 0) {
													observer_array.add(addr);
												}
											} catch (Exception e) {
											}
										}
									}
								}
							}
						}
					}
				}								
			}
		} 
		return observer_array;
	}
	
	/**
	 * Returns the "address" of event number event, or "" when the event or address is missing or
	 * the index is out of range.
	 */
	public String getAddrForEvent(int event) {
		String addr = "";
		if(rootDict != null) {
			NSArray array = (NSArray)rootDict.objectForKey("events");
			if(array != null && event >= 0 && event < array.count()) {
				NSDictionary eventDict = (NSDictionary)array.objectAtIndex(event);
				if(eventDict != null) {
					if(eventDict.objectForKey("address") != null) {
						NSObject object = eventDict.objectForKey("address");
						if(object != null) {
							String old_name = object.toString();
							if(old_name != null && old_name.length() != 0) {
								addr = old_name;
							}	
						}									
					}
				}
			}
		}							
		return addr;		
	}
	
	/**
	 * Parses the same "eN" token list as getObserverMsgNameArray(), but asks the bus to read each
	 * referenced event's address instead of returning the addresses.
	 */
	public void readControlState(int index, String control) {
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null) {	
					if(control != null && control.length() != 0) {
						if(controlDict.objectForKey(control) != null) {
							String observing_str = controlDict.objectForKey(control).toString();
							if(observing_str != null && observing_str.length() != 0) {
								String[] observing_array = observing_str.split(" ");
								for (String item : observing_array) {
									if(item != null && item.length() > 0) {
										String first_item = item.substring(0, 1);
										if(first_item != null && first_item.equals("e")) {
											String value_str = item.substring(1);
											try {
												int event_num = Integer.parseInt(value_str);												
												// A token such as "ex" fails to parse and is only
												// logged; the remaining tokens are still processed.
												readEventState(event_num);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
							}
						}
					}
				}								
			}
		} 
	}
	
	/**
	 * Sends a read request for the event's address through the package manager; missing or empty
	 * addresses send nothing.
	 */
	private void readEventState(int index) {
		if(rootDict != null) {
			NSArray array = (NSArray)rootDict.objectForKey("events");
			if(array != null && index >= 0 && index < array.count()) {
				NSDictionary eventDict = (NSDictionary)array.objectAtIndex(index);
				if(eventDict != null) {
					if(eventDict.objectForKey("address") != null) {
						NSObject object = eventDict.objectForKey("address");
						if(object != null) {
							String old_name = object.toString();
							if(old_name != null && old_name.length() != 0) {
								MyApp.packagemanager().sendReadingData(old_name);
							}	
						}									
					}
				}
			}
		}									
	}	
	
	/**
	 * Passes the control's whole expression string to the state manager and returns whatever it
	 * computes, or null when the control or key is missing.
	 */
	public Object getControlResult(int index, String control) {
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && index < controls.count() && index >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
				if(controlDict != null) {	
					if(control != null && control.length() != 0) {
						if(controlDict.objectForKey(control) != null) {
							String observing_str = controlDict.objectForKey(control).toString();
							if(observing_str != null && observing_str.length() != 0) {
								// The expression isn't parsed here; its syntax is handled entirely
								// by ctrlstatemanager().
								Object result = MyApp.ctrlstatemanager().getValueForExpression(observing_str);
								return result;
							}
						}
					}
				}								
			}
		} 
		return null;
	}
			
	/**
	 * Turns "up N" into N and "down N" into N + 7, so "up 3" gives 3 and "down 3" gives 10; any
	 * other text gives 0.
	 */
	private int intFrom4bitString(String string) {										
		int sub = 0;
		String sub_str = "0";
		String s = string.toLowerCase();
		
		// Lower-casing first means "UP 3" and "Down 3" are accepted too.
		if(s.startsWith("up ")) {
			sub_str = s.substring(3);
		} else if(s.startsWith("down ")) {
			sub_str = s.substring(5);
			// The offset of 7 puts all "down" values above the "up" range.
			sub = 7;
		}
		int i = 0;
		try {
			// A non-numeric step such as "down x" leaves i at 0, so the result is 7.
			i = Integer.parseInt(sub_str);
		} catch (Exception e) {
			
		}
		i += sub;
		Defs.vlog("string: " + string + " value: " + i);
		return i;	
	}
	
	/**
	 * Sends the short-press action of one button of a multi-button control; when flag_delay is
	 * true it returns the total pause in ms without UI feedback, otherwise it reports the result
	 * itself and returns 0.
	 */
	public int sendNewButton(int control, int button, boolean flag_delay) { 			
		int delay_ms = 0;
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && control < controls.count() && control >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
				if(controlDict != null) {
					NSArray buttons = (NSArray)controlDict.objectForKey("buttons");
					if(buttons != null && button >= 0 && button < buttons.count()) {
						NSDictionary buttonDict = (NSDictionary)buttons.objectAtIndex(button);
						if(buttonDict != null) {	
							// Multi-button controls always use the "buttonShort" entry of the
							// chosen button dictionary.
							String action = "buttonShort";
							if(action != null && action.length() != 0) {
								NSDictionary buttonDictforwh = (NSDictionary)buttonDict.objectForKey(action);
								if(buttonDictforwh != null) {
									NSArray events = (NSArray)buttonDictforwh.objectForKey("events");
									NSArray valueList = (NSArray)buttonDictforwh.objectForKey("valueList");
									// events and valueList are parallel lists; if their lengths
									// differ nothing is sent.
									if(events != null && valueList != null && events.count() == valueList.count()) {
										int count = events.count();
										// the last sent event decides whether the result is reported
										boolean flag_rgb = true;
										// Entries are processed in list order, so pauses take
										// effect between the sends around them.
										for (int i = 0; i < count; ++i) {
											NSObject object = events.objectAtIndex(i);
											// A numeric entry is an index into the top-level
											// "events" array and its value is at the same position
											// in valueList.
											if(object != null && object.getClass().equals(NSNumber.class)) {
												int index = ((NSNumber) object).intValue();
												NSNumber value = null;
												object = valueList.objectAtIndex(i);
												if(object != null && object.getClass().equals(NSNumber.class)) {
													value = (NSNumber) object;
												} else if(object != null && object.getClass().equals(NSString.class)) {
													String value_str = object.toString();
													// String values use the up/down encoding, e.g. "down
													// 2" sends 9.
													int value_i = intFrom4bitString(value_str);
													value = new NSNumber(value_i);
												}
												// With action "buttonShort" this is false, so the
												// result is reported unless the list contains only
												// pauses or is empty.
												flag_rgb = action.equals("setpoint") || action.equals("slider") || action.equals("red") || action.equals("green") || action.equals("blue") || action.equals("buttonLeftLong") || action.equals("buttonRightLong");
												// Every button-like and mode/speed action is reduced
												// to "button", which makes sendEvent() send the list
												// value instead of the state.
												if(action.equals("buttonLeftShort") || action.equals("buttonLeftLong") || action.equals("buttonRightShort") || action.equals("buttonRightLong") || action.equals("buttonShort") || action.equals("buttonLong") || action.equals("coldmode") || action.equals("drymode") || action.equals("hotmode") || action.equals("windmode") || action.equals("lowspeed") || action.equals("mediumspeed") || action.equals("highspeed")) {
													action = "button";
												}
																						
												// State 0 is passed because for "button" sendEvent()
												// uses value, not state.
												sendEvent(index, new NSNumber(0), value, action);
											} else if(object != null && object.getClass().equals(NSString.class)) {
												// A string in the events list is a pause written as
												// "p" plus milliseconds, such as "p500".
												String delay_str = object.toString();
												if(delay_str != null && delay_str.length() > 1) {
													String p_str = delay_str.substring(0, 1);
													// Strings of length 1 or without a leading "p" are
													// ignored.
													if(p_str != null && p_str.equals("p")) {
														delay_str = delay_str.substring(1);
														try {
															int delay = Integer.parseInt(delay_str);
															// Each pause is capped at 60000 ms, so "p90000"
															// queues 60000.
															if(delay > 60000) {																
																delay = 60000;
															}
															
															// Zero and negative pauses are dropped and don't add
															// to the total.
															if(delay > 0) {
																sendDelay(delay);
																delay_ms += delay;
															}
														} catch (Exception e) {
															e.printStackTrace();
														}														
													}
												}
											}
										}
										// Feedback is given only when the last numeric entry set
										// flag_rgb to false.
										if(!flag_rgb) {
											// Inside a scene the caller sums the pauses and shows
											// one report, so no toast or dialog is shown here.
											if(flag_delay) {
												return delay_ms;
											}
											// Totals above 1100 ms get the countdown dialog,
											// shorter ones a toast; 1500 ms shows the dialog, 800
											// ms a toast.
											if(delay_ms > 1100) {				
												showDelayInfo(delay_ms);
											} else {
												toastSendSuc();
											}
										}		
									}
								}
							}
						}
					} 
				} 
			}
		} 
		// Reached when the button or its action is missing, the lists don't match, or flag_rgb
		// stayed true, so no pause is reported in those cases.
		return 0;
	}
	
	/**
	 * Runs every selected entry of a scene dictionary, sending each control's stored values in the
	 * order the dictionary lists its keys, then gives one report for the summed pauses.
	 */
	public void sendSceneCommands(int index, boolean flag_light, boolean flag_be_hidden, int number) {		
		// getSceneDict() returns a copy of the top level, so iterating it isn't affected by saves
		// made while sending.
		NSDictionary scenedict = getSceneDict(index, flag_light, flag_be_hidden, number);
		if(scenedict != null) {
			// Keys are control indices written as text, e.g. "12".
			String[] keys = scenedict.allKeys();
			int delay_ms = 0;
    		for (String key : keys) {
				if(key != null && key.length() != 0) {
					NSDictionary sceneforcontrol = (NSDictionary)scenedict.objectForKey(key);
					if(sceneforcontrol != null) {
						if(sceneforcontrol.objectForKey("selected") != null) {
							String selected = sceneforcontrol.objectForKey("selected").toString();
							if(selected != null && selected.length() != 0) {
								// Only entries whose "selected" is exactly "1" are run.
								if(selected.equals("1")) {
									try {
										int control = Integer.parseInt(key);
										// The index must point into "controls", so a stale key
										// left behind by a removed control is skipped.
										if(control >= 0 && control < getControlCount()) {
											Defs.ControlType type = getControlTypeAtIndex(control);	
											// Each send passes flag_delay true so the individual
											// sends stay silent and only return their pauses.
											if(type == Defs.ControlType.Button) {
												// A plain button needs no stored value; only its
												// "button" action is sent.
												delay_ms += sendControlCommand(control, new NSNumber(0), "button", true);
											} else if(type == Defs.ControlType.Switch) {
												if(sceneforcontrol.objectForKey("switch") != null) {
													String onoff = sceneforcontrol.objectForKey("switch").toString();
													if(onoff != null && onoff.length() != 0) {
														// Defs.getBoolFromString turns the stored switch
														// text into the boolean sent as the state.
														boolean onoff_value = Defs.getBoolFromString(onoff);
														delay_ms += sendControlCommand(control, new NSNumber(onoff_value), "switch", true);
													}
												}
											} else if(type == Defs.ControlType.Slider) {
												if(sceneforcontrol.objectForKey("switch") != null) {
													String onoff = sceneforcontrol.objectForKey("switch").toString();
													if(onoff != null && onoff.length() != 0) {
														boolean onoff_value = Defs.getBoolFromString(onoff);
														if(sceneforcontrol.objectForKey("slider") != null) {
															String value = sceneforcontrol.objectForKey("slider").toString();
															if(value != null && value.length() != 0) {
																try {
																	int value_i = Integer.parseInt(value);
																	// The scene stores a slider level of 0–100, which is
																	// divided by 100 because getEvent()/sendEvent()
																	// expect a fraction; 75 is sent as 0.75.
																	if(value_i >= 0 && value_i <= 100) {
																		delay_ms += sendControlCommand(control, new NSNumber(onoff_value), "switch", true);
																		// The switch state is sent before the level, so the
																		// device is on before the level arrives.
																		delay_ms += sendControlCommand(control, new NSNumber((float)value_i / 100), "slider", true);
																	}
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														}														
													}													
												}
											} else if(type == Defs.ControlType.DButton) {
												// Left and right short presses run independently,
												// each only when stored as "1", and left goes first.
												if(sceneforcontrol.objectForKey("buttonLeftShort") != null) {
													String btnl = sceneforcontrol.objectForKey("buttonLeftShort").toString();
													if(btnl != null && btnl.length() != 0 && btnl.equals("1")) {
														delay_ms += sendControlCommand(control, new NSNumber(0), "buttonLeftShort", true);
													}
												} 
												if(sceneforcontrol.objectForKey("buttonRightShort") != null) {
													String btnr = sceneforcontrol.objectForKey("buttonRightShort").toString();
													if(btnr != null && btnr.length() != 0 && btnr.equals("1")) {
														delay_ms += sendControlCommand(control, new NSNumber(0), "buttonRightShort", true);
													}
												}
											} else if(type == Defs.ControlType.MButton) {
												// For a multi-button control every key other than
												// "selected" names a button index whose value "1"
												// means press it.
												String[] button_names = sceneforcontrol.allKeys();
												for (String button_name : button_names) {
													if(button_name != null && button_name.length() != 0) {														
														// "selected" marks the whole entry, so it is skipped
														// to avoid parsing it as a button number.
														if(!button_name.equals("selected")) {
															try {
																if(sceneforcontrol.objectForKey(button_name) != null) {
																	String onoff = sceneforcontrol.objectForKey(button_name).toString();
																	if(onoff != null && onoff.length() != 0) {
																		if(onoff.equals("1")) {
																			int btn = Integer.parseInt(button_name);
																			// Button presses go through sendNewButton() with
																			// flag_delay true, so their pauses add to the scene
																			// total.
																			delay_ms += sendNewButton(control, btn, true);																	
																		}
																	}
																}
															} catch (Exception e) {
																e.printStackTrace();
															}
														}														
													}
												}
											} else if(type == Defs.ControlType.StandAC) {
												// Standard AC needs all four values; if any is
												// missing nothing is sent for that control.
												if(sceneforcontrol.objectForKey("onoff") != null && sceneforcontrol.objectForKey("setpoint") != null && sceneforcontrol.objectForKey("acmode") != null && sceneforcontrol.objectForKey("acfan") != null) {
													String onoff = sceneforcontrol.objectForKey("onoff").toString();
													String setpoint = sceneforcontrol.objectForKey("setpoint").toString();
													String acmode = sceneforcontrol.objectForKey("acmode").toString();
													String acfan = sceneforcontrol.objectForKey("acfan").toString();
													if(onoff != null && onoff.length() != 0 && setpoint != null && setpoint.length() != 0 && acmode != null && acmode.length() != 0 && acfan != null && acfan.length() != 0) {
														try {
															int setpoint_i = Integer.parseInt(setpoint);
															int acmode_i = Integer.parseInt(acmode);
															int acfan_i = Integer.parseInt(acfan);
															boolean onoff_value = Defs.getBoolFromString(onoff);
															// Values are range-checked before anything is sent,
															// so a bad setpoint, mode (0–3) or fan (0–2) skips
															// all four commands.
															if(setpoint_i >= Defs.TEMP_AC_MIN && setpoint_i <= Defs.TEMP_AC_MAX) {
																if(acmode_i >= 0 && acmode_i <= 3) {
																	if(acfan_i >= 0 && acfan_i <= 2) {
																		// Order is power, fan, mode, then setpoint;
																		// Defs.fanKey/modeKey choose the action key for the
																		// numeric fan and mode.
																		delay_ms += sendControlCommand(control, new NSNumber(onoff_value), "onoff", true);
																		delay_ms += sendControlCommand(control, new NSNumber(acfan_i), Defs.fanKey(acfan_i), true);
																		delay_ms += sendControlCommand(control, new NSNumber(acmode_i), Defs.modeKey(acmode_i), true);
																		delay_ms += sendControlCommand(control, new NSNumber(setpoint_i), "setpoint", true);
																	}
																}															
															}															
														} catch (Exception e) {
															e.printStackTrace();
														}														
													}													
												}
											} else if(type == Defs.ControlType.StandHeat) {
												// Floor heating needs both on/off and setpoint.
												if(sceneforcontrol.objectForKey("onoff") != null && sceneforcontrol.objectForKey("setpoint") != null) {
													String onoff = sceneforcontrol.objectForKey("onoff").toString();
													String setpoint = sceneforcontrol.objectForKey("setpoint").toString();
													if(onoff != null && onoff.length() != 0 && setpoint != null && setpoint.length() != 0) {
														try {
															int setpoint_i = Integer.parseInt(setpoint);
															boolean onoff_value = Defs.getBoolFromString(onoff);
															// Setpoints outside 16–30 skip the control entirely,
															// including its on/off command.
															if(setpoint_i >= 16 && setpoint_i <= 30) {
																delay_ms += sendControlCommand(control, new NSNumber(onoff_value), "onoff", true);
																delay_ms += sendControlCommand(control, new NSNumber(setpoint_i), "setpoint", true);
															}
														} catch (Exception e) {
															e.printStackTrace();
														}														
													}													
												}
											} else if(type == Defs.ControlType.SimpleAC || type == Defs.ControlType.SimpleHeat) {
												// Simple AC and simple heating only accept on/off.
												if(sceneforcontrol.objectForKey("onoff") != null) {
													String onoff = sceneforcontrol.objectForKey("onoff").toString();
													if(onoff != null && onoff.length() != 0) {
														boolean onoff_value = Defs.getBoolFromString(onoff);
														delay_ms += sendControlCommand(control, new NSNumber(onoff_value), "onoff", true);
													}
												}
											}
											
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}					
				}
			}
			// One report for the whole scene; above 1100 ms of summed pauses the countdown dialog
			// is shown, otherwise a toast.
			if(delay_ms > 1100) {				
				showDelayInfo(delay_ms);
			} else {
				toastSendSuc();
			}	
		}
	}	
		
	/**
	 * Resolves a control action into parallel "events" and "valueList" lists like
	 * sendControlCommand(), but sends nothing; timers use it to store what would be sent.
	 */
	public NSDictionary getControlCommand(int control, NSNumber state, String action) { 		
		ArrayList<Number> index_array = new ArrayList<Number>();
		ArrayList<NSNumber> value_array = new ArrayList<NSNumber>();
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && control < controls.count() && control >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
				if(controlDict != null) {							
					if(action != null && action.length() > 0) {
						// The cast assumes the action key holds a dictionary.
						NSDictionary buttonDictforwh = (NSDictionary)controlDict.objectForKey(action);
						if(buttonDictforwh != null) {
							NSArray events = (NSArray)buttonDictforwh.objectForKey("events");
							NSArray valueList = (NSArray)buttonDictforwh.objectForKey("valueList");
							// Mismatched list lengths leave both lists empty.
							if(events != null && valueList != null && events.count() == valueList.count()) {
								int count = events.count();
								for (int i = 0; i < count; ++i) {
									NSObject object = events.objectAtIndex(i);
									if(object != null && object.getClass().equals(NSNumber.class)) {
										int index = ((NSNumber) object).intValue();
										// A value that is neither number nor string is sent as 0.
										NSNumber value = new NSNumber(0);
										object = valueList.objectAtIndex(i);
										if(object != null && object.getClass().equals(NSNumber.class)) {
											value = (NSNumber) object;
										} else if(object != null && object.getClass().equals(NSString.class)) {
											String value_str = object.toString();
											value_str = value_str.toLowerCase(Locale.ENGLISH);
											// "up N" maps to N and "down N" to N + 7, the same
											// encoding as intFrom4bitString().
											if(value_str != null && value_str.startsWith("up ")) {
												int value_i = 0;
												try {
													value_i = Integer.parseInt(value_str.substring("up ".length()));
												} catch (NumberFormatException e) {
												}
												value = new NSNumber(value_i + 0);
											} else if(value_str != null && value_str.startsWith("down ")) {
												// The text after "down" is taken from offset 4, so
												// it still begins with the space.
												int value_i = Defs.getIntFromString(value_str.substring(4), 0);
												value = new NSNumber(value_i + 7);
											}
										}
										// Button-like and mode/speed actions become "button", so
										// getEvent() returns the list value instead of the state.
										if(action.equals("buttonLeftShort") || action.equals("buttonLeftLong") || action.equals("buttonRightShort") || action.equals("buttonRightLong") || action.equals("buttonShort") || action.equals("buttonLong") || action.equals("coldmode") || action.equals("drymode") || action.equals("hotmode") || action.equals("windmode") || action.equals("lowspeed") || action.equals("mediumspeed") || action.equals("highspeed")) {
											action = "button";
										}
										// getEvent() returns null for an unknown bus type or a
										// slider without range, and such events are left out of
										// both lists.
										NSNumber value_couldbe_adjusted = getEvent(index, state, value, action);
										if(value_couldbe_adjusted != null) {
											index_array.add(new Integer(index));
											value_array.add(value_couldbe_adjusted);
										}												
									} else if(object != null && object.getClass().equals(NSString.class)) {
										// Pause entries add nothing to the lists, so stored timer
										// actions hold no pauses.
										String delay_str = object.toString();
										if(delay_str != null && delay_str.length() > 1) {
											String p_str = delay_str.substring(0, 1);
											if(p_str != null && p_str.equals("p")) {
												delay_str = delay_str.substring(1);
												Defs.getIntFromString(delay_str, 0);
											}
										}
									}
								}
							}
							// The returned dictionary has parallel "events" and "valueList" arrays
							// holding only events whose value could be computed, possibly none.
							NSDictionary 	expression = new NSDictionary();
							expression.put("events", index_array);
							expression.put("valueList", value_array);
							return expression;
						}
					}
				}
			}
		}		
		// Without that action the lists stay empty, so a timer leaves the action out.
		NSDictionary expression = new NSDictionary();
		expression.put("events", index_array);
		expression.put("valueList", value_array);
		return expression;
	}
	
	/**
	 * Sends every event of the named action of a control, passing state to sendEvent() and
	 * queueing "pNNN" pauses; with flag_delay true it returns the total pause, otherwise it
	 * reports the result itself and returns 0.
	 */
	public int sendControlCommand(int control, NSNumber state, String action, boolean flag_delay) { 			
		int delay_ms = 0;
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && control < controls.count() && control >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
				if(controlDict != null) {
					// A null or empty action sends nothing and returns 0.
					if(action != null && action.length() != 0) {
						// The action must be a key of the control, e.g. "switch", "slider",
						// "onoff" or "setpoint".
						if(controlDict.objectForKey(action) != null) {
							NSDictionary buttonDictforwh = (NSDictionary)controlDict.objectForKey(action);
							if(buttonDictforwh != null) {
								NSArray events = (NSArray)buttonDictforwh.objectForKey("events");
								NSArray valueList = (NSArray)buttonDictforwh.objectForKey("valueList");
								if(events != null && valueList != null && events.count() == valueList.count()) {
									int count = events.count();
									// the last sent event decides whether the result is reported
									boolean flag_rgb = true;
									// Events and pauses go out strictly in list order.
									for (int i = 0; i < count; ++i) {
										NSObject object = events.objectAtIndex(i);
										if(object != null && object.getClass().equals(NSNumber.class)) {
											int index = ((NSNumber) object).intValue();
											NSNumber value = null;
											object = valueList.objectAtIndex(i);
											if(object != null && object.getClass().equals(NSNumber.class)) {
												value = (NSNumber) object;
											} else if(object != null && object.getClass().equals(NSString.class)) {
												String value_str = object.toString();
												int value_i = intFrom4bitString(value_str);
												value = new NSNumber(value_i);
											}
											// Continuous actions such as "slider" or "setpoint"
											// keep flag_rgb true, so dragging a slider gives no
											// toast; with "buttonLeftLong" the first numeric entry
											// keeps it true, but the rewrite to "button" below
											// makes any later one false.
											flag_rgb = action.equals("setpoint") || action.equals("slider") || action.equals("red") || action.equals("green") || action.equals("blue") || action.equals("buttonLeftLong") || action.equals("buttonRightLong");
											if(action.equals("buttonLeftShort") || action.equals("buttonLeftLong") || action.equals("buttonRightShort") || action.equals("buttonRightLong") || action.equals("buttonShort") || action.equals("buttonLong") || action.equals("coldmode") || action.equals("drymode") || action.equals("hotmode") || action.equals("windmode") || action.equals("lowspeed") || action.equals("mediumspeed") || action.equals("highspeed")) {
												action = "button";
											}
																					
											// state carries the user input, such as the on/off
											// flag or the slider fraction; for "button"
											// sendEvent() uses value instead.
											sendEvent(index, state, value, action);
										} else if(object != null && object.getClass().equals(NSString.class)) {
											// Pauses in this list use the same "p" plus
											// milliseconds form as in sendNewButton().
											String delay_str = object.toString();
											if(delay_str != null && delay_str.length() > 1) {
												String p_str = delay_str.substring(0, 1);
												if(p_str != null && p_str.equals("p")) {
													delay_str = delay_str.substring(1);
													try {
														int delay = Integer.parseInt(delay_str);
														// The 60000 ms cap keeps a single entry from
														// blocking the queue for more than a minute.
														if(delay > 60000) {																
															delay = 60000;
														}
														
														if(delay > 0) {
															sendDelay(delay);
															delay_ms += delay;
														}
													} catch (Exception e) {
														e.printStackTrace();
													}														
												}
											}
										}
									}
									// Continuous actions return 0 even when flag_delay is set, so
									// their pauses don't add to a scene total.
									if(!flag_rgb) {
										if(flag_delay) {
											return delay_ms;
										}
										if(delay_ms > 1100) {				
											showDelayInfo(delay_ms);
										} else {
											toastSendSuc();
										}
									}		
								}
							}
						} 
					}
				}
			}
		} 
		// Reached on any missing part or when flag_rgb is true; the sends already made are not
		// undone.
		return 0;
	}
	
	/**
	 * Builds the dialog title from the fixed localized text with delay_s inserted as the remaining
	 * seconds.
	 */
	private CharSequence sendingStringByDelay(int delay_s) {
		String result = "正在发送...剩余" + delay_s + "秒" + "\n" + "请勿退出程序或进入待机状态";
		return result;
	}
	
	/**
	 * Shows the fixed "sent" toast; it needs the Activity from setContext().
	 */
	private void toastSendSuc() {
		Toast.makeText(context, "命令已发送", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Queues a pause in the UDP manager, in order with the sends placed before and after it.
	 */
	private void sendDelay(int value) {  
		MyApp.udpmanager().addDelay(value);
	}	
	
	/**
	 * Shows an uncancellable dialog with a bar that counts down the total pause, then closes it
	 * and shows the "sent" toast.
	 */
	private void showDelayInfo(int delay) {
		// Integer division drops the leftover milliseconds, so 2500 ms counts down 2 seconds.
		final int delay_s = delay / 1000;
		// prepare the alert box
        ProgressBar view = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// The bar has 100 steps per second; 2 seconds give a maximum of 200, starting full.
		view.setMax(delay_s * 100);
		view.setProgress(delay_s * 100);
        // setCancelable(false) keeps the user in the dialog until the countdown ends.
        final AlertDialog ad = new AlertDialog.Builder(context)        		
        		.setCancelable(false)
                .setTitle(sendingStringByDelay(delay_s))
                .setView(view)
                .show();
		// count the remaining time down in the background and update the dialog
        new AsyncTask<Void, Integer, Void>(){
 
			@Override
			protected Void doInBackground(Void... params) {
		            // Runs delay_s * 100 + 1 steps of 10 ms, about the length of the pause,
		            // counting down to 0.
		            for (int i = delay_s * 100; i >= 0; i--) {
		                try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
		                // publishProgress hands each remaining step to onProgressUpdate() on the
		                // UI thread.
		                publishProgress(i);
				}
				return null;
			}
            
	 
			@Override 
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				// Steps 200 to 101 show 2 seconds and 100 to 1 show 1; step 0 shows 1 as well.
				ad.setTitle(sendingStringByDelay(values[0] / 100 + 1));        	               
		        view.setProgress(values[0]);
			}
	 
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Closes the dialog when the countdown ends; the toast then confirms the send.
				ad.dismiss();
				toastSendSuc();
			}
        }.execute();
	}
	
	/**
	 * Resolves one multi-button press into "events" and "valueList" lists without sending, the
	 * form timers store.
	 */
	public NSDictionary getNewButton(int control, int button) {
		ArrayList<Object> index_array = new ArrayList<Object>();
		ArrayList<NSNumber> value_array = new ArrayList<NSNumber>(); 
		if(rootDict != null) {
			NSArray controls = (NSArray)rootDict.objectForKey("controls");
			if(controls != null && control < controls.count() && control >= 0) {
				NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
				if(controlDict != null) {
					NSArray buttons = (NSArray)controlDict.objectForKey("buttons");
					if(buttons != null && button >= 0 && button < buttons.count()) {
						NSDictionary buttonDict = (NSDictionary)buttons.objectAtIndex(button);
						if(buttonDict != null) {	
							// Like sendNewButton(), it always reads the button's "buttonShort"
							// entry.
							String action = "buttonShort";
							if(action != null && action.length() > 0) {
								NSDictionary buttonDictforwh = (NSDictionary)buttonDict.objectForKey(action);
								if(buttonDictforwh != null) {
									NSArray events = (NSArray)buttonDictforwh.objectForKey("events");
									NSArray valueList = (NSArray)buttonDictforwh.objectForKey("valueList");
									if(events != null && valueList != null && events.count() == valueList.count()) {
										int count = events.count();
										for (int i = 0; i < count; ++i) {
											NSObject object = events.objectAtIndex(i);
											if(object != null && object.getClass().equals(NSNumber.class)) {
												int index = ((NSNumber) object).intValue();
												NSNumber value = null;
												object = valueList.objectAtIndex(i);
												if(object != null && object.getClass().equals(NSNumber.class)) {
													value = (NSNumber) object;
												} else if(object != null && object.getClass().equals(NSString.class)) {
													String value_str = object.toString();
													// Values may use "up N" / "down N" in any case,
													// since the text is lower-cased first.
													value_str = value_str.toLowerCase(Locale.ENGLISH);
													if(value_str != null && value_str.startsWith("up ")) {
														int value_i = Defs.getIntFromString(value_str.substring("up ".length()), 0);
														value = new NSNumber(value_i + 0);
													} else if(value_str != null && value_str.startsWith("down ")) {
														int value_i = Defs.getIntFromString(value_str.substring(4), 0);
														value = new NSNumber(value_i + 7);
													}													
												}
												if(action.equals("buttonLeftShort") || action.equals("buttonLeftLong") || action.equals("buttonRightShort") || action.equals("buttonRightLong") || action.equals("buttonShort") || action.equals("buttonLong") || action.equals("coldmode") || action.equals("drymode") || action.equals("hotmode") || action.equals("windmode") || action.equals("lowspeed") || action.equals("mediumspeed") || action.equals("highspeed")) {
													action = "button";
												}
												// With action "button", getEvent() returns the list
												// value unchanged when the bus type is known.
												NSNumber value_couldbe_adjusted = getEvent(index, new NSNumber(0), value, action);
												if(value_couldbe_adjusted != null) {
													// Indices are stored as NSNumber here, whereas
													// getControlCommand() stores Integer.
													index_array.add(new NSNumber(index));
													value_array.add(value_couldbe_adjusted);
												}																						
											} else if(object != null && object.getClass().equals(NSString.class)) {
												String delay_str = object.toString();
												if(delay_str != null && delay_str.length() > 1) {
													String p_str = delay_str.substring(0, 1);
													if(p_str != null && p_str.equals("p")) {
														delay_str = delay_str.substring(1);
														Defs.getIntFromString(delay_str, 0);
													}
												}
											}
										}
									}
									NSDictionary 	expression = new NSDictionary();
									expression.put("events", index_array);
									expression.put("valueList", value_array);				
									return expression;
								}
							}
						} 
					} 
				} 
			}
		} 
		// Without that button the lists stay empty, so a timer leaves the button out.
		NSDictionary expression = new NSDictionary();
		expression.put("events", index_array);
		expression.put("valueList", value_array);
		return expression;
	}

	
	/**
	 * Works out the value to send to one event, without sending: the bus type comes from "type"
	 * and the value from action, state and the event's range; null means the event can't be sent.
	 */
	public NSNumber getEvent(int indexOfEvent, NSNumber state, NSNumber value, String action) {
		if(rootDict != null) {
			NSArray array = (NSArray)rootDict.objectForKey("events");
			if(array != null && indexOfEvent >= 0 && indexOfEvent < array.count()) {
				NSDictionary eventDict = (NSDictionary)array.objectAtIndex(indexOfEvent);
				if(eventDict != null) {
					if(eventDict.objectForKey("address") != null && eventDict.objectForKey("type") != null) {
						String address = eventDict.objectForKey("address").toString();																					
						// The type is compared in lower case, so "1Bit" and "1bit" are treated the
						// same.
						String type = eventDict.objectForKey("type").toString().toLowerCase(Locale.ENGLISH);																		
						if(address != null && address.length() > 0 && type != null && type.length() > 0) {											
							Defs.ValueType value_type = Defs.ValueType.Unknown; 
							if(type.equals("1bit")) {
								value_type = Defs.ValueType.BIT1;									
							} else if(type.equals("4bit")) {
								value_type = Defs.ValueType.BIT4;									
							} else if(type.equals("8bit-uint")) {
								value_type = Defs.ValueType.BYTE1;									
							} else if(type.equals("16bit-float")) {	
								value_type = Defs.ValueType.BYTE2;
							} else {
								// Any type other than 1bit, 4bit, 8bit-uint or 16bit-float makes
								// the event unsendable.
								return null;
							}										
							// By default the caller's state is sent, e.g. 1 for on.
							NSNumber value_couldbe_adjusted = state;
							// Button-like actions send the stored list value and ignore state.
							if(action.equals("button")) {
								value_couldbe_adjusted = value;
							} else if(action.equals("slider")) {
								NSNumber max_value = (NSNumber) eventDict.objectForKey("maxValue");
								NSNumber min_value = (NSNumber) eventDict.objectForKey("minValue");
								if(max_value != null && min_value != null) {
									int upper_backzero = max_value.intValue();
									int lower_backzero = min_value.intValue();
									// Maps the slider fraction into the event's range: with min 0,
									// max 255 and state 0.5 the result is 127.5.
									float value_after_judge = (upper_backzero - lower_backzero) * state.floatValue() + lower_backzero;
									if(value_type == Defs.ValueType.BYTE2) {
										value_couldbe_adjusted = new NSNumber(value_after_judge);
									} else if(value_type == Defs.ValueType.BYTE1) {
										// 8-bit events get the rounded integer, so 127.5 becomes
										// 128, while 16-bit float events keep 127.5; other types
										// can't carry a slider value.
										value_couldbe_adjusted = new NSNumber(Math.round(value_after_judge));
									} else {
										return null;
									}
								} else {
									// A slider event without both minValue and maxValue returns
									// null and is left out.
									value_couldbe_adjusted = null;
								}										
							}	
							return value_couldbe_adjusted;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Computes the value for one event the way getEvent() does and sends it to the event's address
	 * with its bus type through the package manager.
	 */
	private void sendEvent(int index, NSNumber state, NSNumber value, String action) { 	
		// State is the default payload; only "button" and "slider" replace it.
		NSNumber value_couldbe_adjusted = state;
		if(rootDict != null) {
			NSArray array = (NSArray)rootDict.objectForKey("events");
			if(array != null && index >= 0 && index < array.count()) {
				NSDictionary eventDict = (NSDictionary)array.objectAtIndex(index);
				if(eventDict != null) {
					if(eventDict.objectForKey("address") != null) {
						NSObject object = eventDict.objectForKey("address");
						if(object != null) {
							String address = object.toString();																					
							if(eventDict.objectForKey("type") != null) {
								object = eventDict.objectForKey("type");
								if(object != null) {
									String type = object.toString();																		
									if(address != null && address.length() != 0 && type != null && type.length() != 0) {	
										Defs.ValueType value_type; 
										if(type.toLowerCase(Locale.ENGLISH).equals("1bit")) {
											value_type = Defs.ValueType.BIT1;									
										} else if(type.toLowerCase(Locale.ENGLISH).equals("4bit")) {
											value_type = Defs.ValueType.BIT4;									
										} else if(type.toLowerCase(Locale.ENGLISH).equals("8bit-uint")) {
											value_type = Defs.ValueType.BYTE1;									
										} else if(type.toLowerCase(Locale.ENGLISH).equals("16bit-float")) {	
											value_type = Defs.ValueType.BYTE2;
										} else {
											return;
										}										
										// The switch is on the rewritten action, so every
										// button-like action arrives here as "button".
										switch(action) {
											case "button":
												value_couldbe_adjusted = value;
											break;
											case "slider":
												NSNumber max_value = (NSNumber) eventDict.objectForKey("maxValue");
												NSNumber min_value = (NSNumber) eventDict.objectForKey("minValue");
												// Unlike getEvent(), the range is used only when at
												// least one bound is integer-typed.
												if(max_value != null && min_value != null && (max_value.type() == NSNumber.INTEGER || min_value.type() == NSNumber.INTEGER)) {
													int upper_backzero = max_value.intValue();
													int lower_backzero = min_value.intValue();
													float value_after_judge = (upper_backzero - lower_backzero) * state.floatValue() + lower_backzero;
													if(value_type == Defs.ValueType.BYTE2) {
														value_couldbe_adjusted = new NSNumber(value_after_judge);
													} else if(value_type == Defs.ValueType.BYTE1) {
														value_couldbe_adjusted = new NSNumber(Math.round(value_after_judge));
													} else {
														return;
													}
												} else {
													// Without a usable range the value sent is null; the
													// send is not skipped here.
													value_couldbe_adjusted = null;
												}
											break;
											
											default:
											break;
										}
										// Sends whatever value was chosen, together with the
										// address and the bus type parsed above.
										MyApp.packagemanager().sendData(value_couldbe_adjusted, value_type, address);										
									}
								}
							}
						}
					}
				}
			}
		}		
	}	
	
	/**
	 * Number of scenes is the length of "shortcuts" minus one, so the first entry is not counted:
	 * three entries give 2, and one or none give 0.
	 */
	public int getSceneCount() {
		int count = 0;
		if(rootDict != null) {
			NSArray array = (NSArray)rootDict.objectForKey("shortcuts");
			if(array != null) {
				// The subtraction can give -1 for an empty array, which the check below turns into
				// 0.
				count = array.count() - 1;
			}
			if(count <= 0) {
				count = 0;
			}
		}
		return count;
	}	
	
	/**
	 * First part of the scene label at that "shortcuts" index; callers pass the index directly,
	 * without the offset that getSceneCount() applies.
	 */
	public String getSceneFirstNameAtFloor(int floor) {
		String n = getSceneNameAtIndex(floor);				
		
		String[] names =  n.split("_enter_");
		if(names.length > 1) {
			if(names[1].equals("empty")) {
				return "";
			}
		}
		if(names.length > 0) {
			return names[0];
		}							
		return "";
	}
	
	/**
	 * Second part of the scene label after "_enter_", or "" when absent or "empty".
	 */
	public String getSceneSecondNameAtFloor(int floor) {
		String n = getSceneNameAtIndex(floor);				
		
		String[] names =  n.split("_enter_");
		if(names.length > 1) {
			if(names[1].equals("empty")) {
				return "";
			}
		}
		if(names.length > 1) {
			return names[1];
		}							
		return "";
	}
	
	/**
	 * Builds per-slot keys such as "label0" or "scenecamera1", appending the slot number with %d.
	 */
	private String getCameraButtonKey(int index, String type) {
		return String.format(Locale.getDefault(), "%s%d", type, index);
	}
	
    /**
     * Returns the label of camera scene slot index (0 or 1) of a control, or a localized default
     * when the flag is off, the slot is out of range or nothing is stored.
     */
    public String getSceneCameraName(int control, boolean show_scene_camera, int index) {
		// The default comes from the shared localized string table.
		String name =  LS.defStr[60];
		if(show_scene_camera) {
			if(index >= 0 && index <= 1) {
				if(rootDict != null) {
					NSArray controls = (NSArray)rootDict.objectForKey("controls");
					if(controls != null && control < controls.count() && control >= 0) {
						NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
						String key = getCameraButtonKey(index, "label");
						if(controlDict != null && controlDict.objectForKey(key) != null) {
							NSObject object = controlDict.objectForKey(key);
							if(object != null) {
								String old_name = object.toString();
								if(old_name != null && old_name.length() > 0) {
									name = old_name;
								}	
							}									
						}			
					}
				}
			}
		}
		return name;		
	}		
	
    /**
     * Returns the comment of camera slot 0 or 1, or "" when not stored or when show_scene_camera
     * is false.
     */
    public String getSceneCameraComment(int control, boolean show_scene_camera, int index) {
		String name =  "";
		if(show_scene_camera) {
			if(index >= 0 && index <= 1) {
				if(rootDict != null) {
					NSArray controls = (NSArray)rootDict.objectForKey("controls");
					if(controls != null && control < controls.count() && control >= 0) {
						NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
						String key = getCameraButtonKey(index, "comment");
						if(controlDict != null && controlDict.objectForKey(key) != null) {
							NSObject object = controlDict.objectForKey(key);
							if(object != null) {
								String old_name = object.toString();
								if(old_name != null && old_name.length() > 0) {
									name = old_name;
								}	
							}									
						}			
					}
				}
			}
		}		
		return name;		
	}		
	
	/**
	 * Returns the slot's stored icon text, or the edit icon as 4-wide hex; unlike other icon
	 * getters the stored text isn't checked with Icons.iconIsValid.
	 */
	public String getSceneCameraIcon(int control, boolean show_scene_camera, int index) {
		String icon = String.format("%4x", Icons.ICON_EDIT);
		if(show_scene_camera) {
			if(index >= 0 && index <= 1) {
				if(rootDict != null) {
					NSArray controls = (NSArray)rootDict.objectForKey("controls");
					if(controls != null && control < controls.count() && control >= 0) {
						NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
						String key = getCameraButtonKey(index, "icon");
						if(controlDict != null && controlDict.objectForKey(key) != null) {
							NSObject object = controlDict.objectForKey(key);
							if(object != null) {
								String old_name = object.toString();
								if(old_name != null && old_name.length() > 0) {
									icon = old_name;
								}	
							}									
						}			
					}
				}
			}
		}
		return icon;		
	}	
	
	/**
	 * Returns the slot's stored colour, or "#4b4b4b"; the stored text is returned without a colour
	 * check.
	 */
	public String getSceneCameraColor(int control, boolean show_scene_camera, int index) {
		String color = "#4b4b4b";
		if(show_scene_camera) {
			if(index >= 0 && index <= 1) {
				if(rootDict != null) {
					NSArray controls = (NSArray)rootDict.objectForKey("controls");
					if(controls != null && control < controls.count() && control >= 0) {
						NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
						
						String key = getCameraButtonKey(index, "color");
						if(controlDict != null && controlDict.objectForKey(key) != null) {
							NSObject object = controlDict.objectForKey(key);
							if(object != null) {
								String old_color = object.toString();
								if(old_color != null && old_color.length() > 0) {
									color = old_color;
								}	
							}									
						}			
					}
				}
			}
		}
		return color;		
	}
	
	/**
	 * Stores a slot label under "label0"/"label1" and saves; only slots 0 and 1 with the flag set
	 * are written.
	 */
	public void setSceneCameraName(int control, boolean show_scene_camera, int index, String name) {
		if(show_scene_camera) {
			if(index >= 0 && index <= 1) {
				if(rootDict != null) {
					NSArray controls = (NSArray)rootDict.objectForKey("controls");
					if(controls != null && control < controls.count() && control >= 0) {
						NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
						String key = getCameraButtonKey(index, "label");
						if(controlDict != null) {
							controlDict.put(key, name);
							save();
						}										
					}
				}
			}
		}		
	}
	
    /**
     * Stores a slot comment under "comment0"/"comment1" and saves.
     */
    public void setSceneCameraComment(int control, boolean show_scene_camera, int index, String comment) {
		if(show_scene_camera) {
			if(index >= 0 && index <= 1) {
				if(rootDict != null) {
					NSArray controls = (NSArray)rootDict.objectForKey("controls");
					if(controls != null && control < controls.count() && control >= 0) {
						NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
						String key = getCameraButtonKey(index, "comment");
						if(controlDict != null) {
							controlDict.put(key, comment);
							save();
						}										
					}
				}
			}
		}		
	}		
	
    /**
     * Stores a slot icon under "icon0"/"icon1" and saves, without checking the icon.
     */
    public void setSceneCameraIcon(int control, boolean show_scene_camera, int index, String icon) {
		if(show_scene_camera) {
			if(index >= 0 && index <= 1) {
				if(rootDict != null) {
					NSArray controls = (NSArray)rootDict.objectForKey("controls");
					if(controls != null && control < controls.count() && control >= 0) {
						NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
						String key = getCameraButtonKey(index, "icon");
						if(controlDict != null) {
							controlDict.put(key, icon);
							save();
						}										
					}
				}
			}
		}		
	}
	
	/**
	 * Stores a slot colour under "color0"/"color1" and saves, without checking the colour.
	 */
	public void setSceneCameraColor(int control, boolean show_scene_camera, int index, String color) {
		if(show_scene_camera) {
			if(index >= 0 && index <= 1) {
				if(rootDict != null) {
					NSArray controls = (NSArray)rootDict.objectForKey("controls");
					if(controls != null && control < controls.count() && control >= 0) {
						NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(control);
						String key = getCameraButtonKey(index, "color");
						if(controlDict != null) {
							controlDict.put(key, color);
							save();
						}										
					}
				}
			}
		}		
	}
	
	/**
	 * Picks the scene dictionary from one of three places and returns a shallow copy of it, or
	 * null when it doesn't exist.
	 */
	public NSDictionary getSceneDict(int index, boolean flag_light, boolean flag_be_hidden, int number) {
		NSDictionary dictionary2 = null; 
		// Camera slots take priority: with flag_be_hidden and number 0 or 1 the dictionary is the
		// control's "scenecamera0"/"scenecamera1", whatever flag_light is.
		if(flag_be_hidden && number >= 0 && number <= 1) {
			if(rootDict != null) {
				NSArray controls = (NSArray)rootDict.objectForKey("controls");
				if(controls != null && index < controls.count() && index >= 0) {
					NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
					if(controlDict != null) {
						dictionary2 = (NSDictionary)controlDict.objectForKey(getCameraButtonKey(number, "scenecamera"));
					}
				}
			}
		} else if(flag_light) {
			// A light scene belongs to a control and sits under its "sceneelements" key.
			if(rootDict != null) {
				NSArray controls = (NSArray)rootDict.objectForKey("controls");
				if(controls != null && index < controls.count() && index >= 0) {
					NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
					if(controlDict != null) { 
						dictionary2 = (NSDictionary)controlDict.objectForKey("sceneelements");
					}
				}
			}
		} else {
			// Otherwise index is a position in the top-level "shortcuts" array.
			if(rootDict != null) {
				NSArray shortcuts = (NSArray)rootDict.objectForKey("shortcuts");
				if(shortcuts != null) {
					if(index >= 0 && index < shortcuts.count()) {
						NSDictionary shortcutDict = (NSDictionary)shortcuts.objectAtIndex(index);
						if(shortcutDict != null) {
							dictionary2 = (NSDictionary)shortcutDict.objectForKey("sceneelements");
						}
					}
				}
			}
		}
		// Only the top level is copied: the per-control entries are the same objects as in the
		// profile, so editing them edits the profile.
		NSDictionary dictionary = null;
		if(dictionary2 != null) {
			dictionary = new NSDictionary();
			// Copying keys into a new dictionary lets the caller add or remove entries without
			// touching the profile until setSceneDict() stores it.
			String[] keys = dictionary2.allKeys();
			for (String key : keys) {
				dictionary.put(key, dictionary2.objectForKey(key));
			}
		}
		return dictionary;		
	}
	
	/**
	 * Stores a scene dictionary in the same one of three places that getSceneDict() reads from and
	 * saves; a null dictionary is ignored.
	 */
	public void setSceneDict(int index, boolean flag_light, NSDictionary scenedict, boolean flag_be_hidden, int number) {
		if(scenedict != null) {
			if(flag_be_hidden && number >= 0 && number <= 1) {
				if(rootDict != null) {
					NSArray controls = (NSArray)rootDict.objectForKey("controls");
					if(controls != null && index < controls.count() && index >= 0) {
						NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
						if(controlDict != null) {
							controlDict.put(getCameraButtonKey(number, "scenecamera"), scenedict);
							save();
						}
					}
				}
			} else if(flag_light) {
				if(rootDict != null) {
					NSArray controls = (NSArray)rootDict.objectForKey("controls");
					if(controls != null && index < controls.count() && index >= 0) {
						NSDictionary controlDict = (NSDictionary)controls.objectAtIndex(index);
						if(controlDict != null) {
							controlDict.put("sceneelements", scenedict);
							save();
						}
					}
				}
			} else {
				if(rootDict != null) {
					NSArray shortcuts = (NSArray)rootDict.objectForKey("shortcuts");
					if(shortcuts != null) {
						if(index >= 0 && index < shortcuts.count()) {
							NSDictionary shortcutDict = (NSDictionary)shortcuts.objectAtIndex(index);
							if(shortcutDict != null) {
								shortcutDict.put("sceneelements", scenedict);
								save();
							}
						}
					}
				}
			}
		}
	}		
	
	/**
	 * Raw label of the "shortcuts" entry at index, or "" when missing.
	 */
	private String getSceneNameAtIndex(int index) {
		String name = "";
		if(rootDict != null) {
			NSArray shortcuts = (NSArray)rootDict.objectForKey("shortcuts");
			if(shortcuts != null) {
				if(index >= 0 && index < shortcuts.count()) {
					NSDictionary shortcutDict = (NSDictionary)shortcuts.objectAtIndex(index);
					if(shortcutDict != null && shortcutDict.objectForKey("label") != null) {
						NSObject object = shortcutDict.objectForKey("label");
						if(object != null) {
							String old_name = object.toString();
							if(old_name != null && old_name.length() != 0) {
								name = old_name;
							}	
						}									
					}			
				}
			}
		}							
		return name;
	}
	
	/**
	 * Returns the scene's icon when valid, otherwise the default scene icon as 4-wide hex.
	 */
	public String getSceneIconAtIndex(int index) {	
		String icon = String.format("%4x", Icons.SCENE_ROW_DEFAULT);	
		if(rootDict != null) {
			NSArray shortcuts = (NSArray)rootDict.objectForKey("shortcuts");
			if(shortcuts != null) {
				if(index >= 0 && index < shortcuts.count()) {
					NSDictionary shortcutDict = (NSDictionary)shortcuts.objectAtIndex(index);
					if(shortcutDict != null && shortcutDict.objectForKey("icon") != null) {
						NSObject object = shortcutDict.objectForKey("icon");
						if(object != null) {
							String old_icon = object.toString();
							if(Icons.iconIsValid(old_icon)) {
								icon = old_icon;
							}	
						}									
					}			
				}
			}
		}		
		return icon;				
	}
	
	/**
	 * Stores a validated icon on the scene and saves.
	 */
	public void setSceneIconAtIndex(int index, String icon) {
		if(rootDict != null && Icons.iconIsValid(icon)) {
			NSArray shortcuts = (NSArray)rootDict.objectForKey("shortcuts");
			if(shortcuts != null) {
				if(index >= 0 && index < shortcuts.count()) {
					NSDictionary shortcutDict = (NSDictionary)shortcuts.objectAtIndex(index);
					if(shortcutDict != null) {
						shortcutDict.put("icon", icon);
						save();
					}			
				}
			}
		}								
	}

	/**
	 * Returns the scene icon colour when valid, otherwise "#4b4b4b".
	 */
	public String getSceneIconColorAtIndex(int index) {
		String color = "#4b4b4b";
		if(rootDict != null) {
			NSArray shortcuts = (NSArray)rootDict.objectForKey("shortcuts");
			if(shortcuts != null) {
				if(index >= 0 && index < shortcuts.count()) {
					NSDictionary shortcutDict = (NSDictionary)shortcuts.objectAtIndex(index);
					if(shortcutDict != null && shortcutDict.objectForKey("iconcolor") != null) {
						NSObject object = shortcutDict.objectForKey("iconcolor");
						if(object != null) {
							String old_color = object.toString();
							if(Icons.colorIsValid(old_color)) {
								color = old_color;
							}	
						}									
					}			
				}
			}
		}		
		return color;				
	}
	
	/**
	 * Stores a validated scene icon colour and saves.
	 */
	public void setSceneIconColorAtIndex(int index, String color) {
		if(rootDict != null && Icons.colorIsValid(color)) {
			NSArray shortcuts = (NSArray)rootDict.objectForKey("shortcuts");
			if(shortcuts != null) {
				if(index >= 0 && index < shortcuts.count()) {
					NSDictionary shortcutDict = (NSDictionary)shortcuts.objectAtIndex(index);
					if(shortcutDict != null) {
						shortcutDict.put("iconcolor", color);
						save();
					}			
				}
			}
		}									
	}
	
	/**
	 * Stores the two scene name parts joined by "_enter_" and saves; both must be non-null.
	 */
	public void setSceneNameAtIndex(int index, String firstname, String secondname) {
		if(rootDict != null) {
			NSArray shortcuts = (NSArray)rootDict.objectForKey("shortcuts");
			if(shortcuts != null) {
				if(index >= 0 && index < shortcuts.count()) {
					NSDictionary shortcutDict = (NSDictionary)shortcuts.objectAtIndex(index);
					if(shortcutDict != null) {
						if(firstname != null && secondname != null) {
							shortcutDict.put("label", firstname + "_enter_" + secondname);
							save();
						}
					}			
				}
			}
		}			
	}	
	
	/**
	 * Removes the scene at index from the in-memory array only; no save() runs here, so the change
	 * reaches the file with the next save.
	 */
	public void removeSceneAtIndex(int index) {
		if(rootDict != null) {
			NSArray shortcuts = (NSArray)rootDict.objectForKey("shortcuts");
			if(shortcuts != null) {
				if(index >= 0 && index < shortcuts.count()) {
					// Later scenes shift down by one, so any index held for them is one too high
					// afterwards.
					shortcuts.remove(index);
				}
			}
		}
	}
	
	/**
	 * Moves one scene to a new position by shifting the ones in between; like removal it changes
	 * only the in-memory array.
	 */
	public void moveSceneFromTo(int index_from, int index_to) {
		if(rootDict != null) {
			NSArray shortcuts = (NSArray)rootDict.objectForKey("shortcuts");
			if(shortcuts != null) {
				if(index_from >= 0 && index_from < shortcuts.count() && index_to >= 0 && index_to < shortcuts.count()) {
					// Moving from 1 to 3 in [A,B,C,D]: C and D shift left to give [A,C,D,D], then
					// B goes to 3, giving [A,C,D,B].
					if(index_from < index_to) {
						NSObject object = shortcuts.objectAtIndex(index_from);
						for (int i = index_from; i < index_to; ++i) {
							shortcuts.setValue(i, shortcuts.objectAtIndex(i + 1));
						}
						shortcuts.setValue(index_to, object);
					} else if(index_from > index_to) {
						NSObject object = shortcuts.objectAtIndex(index_from);
						for (int i = index_from; i > index_to; --i) {
							shortcuts.setValue(i, shortcuts.objectAtIndex(i - 1));
						}
						shortcuts.setValue(index_to, object);
					}
				}
			}
		}
	}		
	
	/**
	 * Inserts a new scene with the default name at position 0 of "shortcuts"; nothing is saved
	 * here.
	 */
	public void addScene() {
		if(rootDict != null) {
			NSArray shortcuts = (NSArray)rootDict.objectForKey("shortcuts");
			// A missing array is replaced by a one-slot array whose single entry is unset, and
			// that slot is copied to position 1 below.
			if(shortcuts == null) {
				shortcuts = new NSArray(1);
			}
			if(shortcuts != null) {
				NSDictionary dictionary = new NSDictionary();
				dictionary.put("label", Defs.SCENE_DEFAULT_NEW_NAME);				
				// NSArray has a fixed size, so a new array one longer is built and the old entries
				// are copied one position up.
				NSArray array = new NSArray(shortcuts.count() + 1);
				for (int i = 0; i < shortcuts.count(); ++i) {
					array.setValue(i + 1, shortcuts.objectAtIndex(i));
				}
				// The new scene always goes first, ahead of all existing scenes.
				array.setValue(0, dictionary);				
				// The new array replaces the old one in the root, so references to the old array
				// taken before this call don't see the added scene.
				rootDict.put("shortcuts", array);
			}
		}		
	}
		
	/**
	 * Stores the main image name and saves; null or empty names are ignored, so the image can't be
	 * cleared here.
	 */
	public void setMainImg(String img_name) {
		if(rootDict != null && img_name != null && img_name.length() != 0) {
			rootDict.put("mainimage", img_name);
			save();
		}			
	}
	
	/**
	 * Returns the "mainimage" name, or null when missing or empty.
	 */
	public String getMainImg() {
		String image = null;
		if(rootDict != null) {
			NSObject object = rootDict.get("mainimage");
			if(object == null) {
				return image;
			}
			image = object.toString();
			// An empty stored name is reported as null, the same as no image.
			if(image.length() == 0) {
				image = null;
			}
		}
		return image;
	}
		
	/**
	 * Number of timers, the length of the "alarm" array, or 0 when missing.
	 */
	public int getTimerCount() {
		int count = 0;
		if(rootDict != null) {
			NSArray array = (NSArray)rootDict.objectForKey("alarm");
			if(array != null) {
				count = array.count();
			}
			if(count <= 0) {
				count = 0;
			}
		}
		return count;		
	}
	
	/**
	 * Returns the timer's "timerdict" scene dictionary itself, not a copy, or null.
	 */
	public NSDictionary getTimerSceneDictAtIndex(int index) {
		if(rootDict != null) {
			NSArray alarms = (NSArray)rootDict.objectForKey("alarm");
			if(alarms != null) {
				if(index >= 0 && index < alarms.count()) {
					NSDictionary alarmDict = (NSDictionary)alarms.objectAtIndex(index);
					if(alarmDict != null) {
						return (NSDictionary)alarmDict.objectForKey("timerdict");
					}			
				}
			}
		}
		return null;
	}
    
    /**
     * Stores a scene dictionary as the timer's "timerdict" and saves; setEventListForTimer() later
     * resolves it into events.
     */
    public void setTimerSceneDictAtIndex(int index, NSDictionary scenedict) {
		if(rootDict != null) {
			if(scenedict != null) {
				NSArray alarms = (NSArray)rootDict.objectForKey("alarm");
				if(alarms != null) {
					if(index >= 0 && index < alarms.count()) {
						NSDictionary alarmDict = (NSDictionary)alarms.objectAtIndex(index);
						if(alarmDict != null) {							 
							alarmDict.put("timerdict", scenedict);
							save();
						}			
					}
				}
			}
		}
	}
	
	/**
	 * Returns the timer's label, or "" when missing or empty.
	 */
	public String getTimerNameAtIndex(int index) {
		String name = "";
		if(rootDict != null) {
			NSArray alarms = (NSArray)rootDict.objectForKey("alarm");
			if(alarms != null) {
				if(index >= 0 && index < alarms.count()) {
					NSDictionary alarmDict = (NSDictionary)alarms.objectAtIndex(index);
					if(alarmDict != null && alarmDict.objectForKey("label") != null) {
						NSObject object = alarmDict.objectForKey("label");
						if(object != null) {
							String old_name = object.toString();
							if(old_name != null && old_name.length() > 0) {
								name = old_name;
							}	
						}									
					}			
				}
			}
		}							
		return name;		
	}
	
	/**
	 * Returns the timer's "time" date, or null when the timer or the time is missing.
	 */
	public NSDate getTimerTimeAtIndex(int index) {
		NSDate date = null;
		if(rootDict != null) {
			NSArray alarms = (NSArray)rootDict.objectForKey("alarm");
			if(alarms != null) {
				if(index >= 0 && index < alarms.count()) {
					NSDictionary alarmDict = (NSDictionary)alarms.objectAtIndex(index);
					if(alarmDict != null) {
						date = (NSDate)alarmDict.objectForKey("time");
						if(date != null) {
							return date;
						}
					}			
				}
			}
		}
		return date;
	}
	
	/**
	 * Returns the timer's seven weekday flags, or seven zeros when none are stored; the stored
	 * array is returned itself, not a copy.
	 */
	public NSArray getTimerWeekFlagsAtIndex(int index) {
		NSArray flags = new NSArray(7);
		flags.setValue(0, new NSNumber(0));
		flags.setValue(1, new NSNumber(0));
		flags.setValue(2, new NSNumber(0));
		flags.setValue(3, new NSNumber(0));
		flags.setValue(4, new NSNumber(0));
		flags.setValue(5, new NSNumber(0));
		flags.setValue(6, new NSNumber(0));
		if(rootDict != null) {
			NSArray alarms = (NSArray)rootDict.objectForKey("alarm");
			if(alarms != null) {
				if(index >= 0 && index < alarms.count()) {
					NSDictionary alarmDict = (NSDictionary)alarms.objectAtIndex(index);
					if(alarmDict != null && alarmDict.objectForKey("weekflags") != null) {
						// Stored flags replace the defaults whatever their length, so callers
						// can't rely on exactly seven entries.
						flags = (NSArray)alarmDict.objectForKey("weekflags");
					}			
				}
			}
		}
		return flags;		
	}
	
	/**
	 * Stores the timer label and saves; null or empty names are ignored.
	 */
	public void setTimerName(String name, int index) { 
		if(rootDict != null) {
			if(name != null && name.length() > 0) {
				NSArray alarms = (NSArray)rootDict.objectForKey("alarm");
				if(alarms != null) {
					if(index >= 0 && index < alarms.count()) {
						NSDictionary alarmDict = (NSDictionary)alarms.objectAtIndex(index);
						if(alarmDict != null) {							 
							alarmDict.put("label", name);
							save();
						}			
					}
				}
			}
		}				
	}
	
	/**
	 * Stores the timer time and saves; null is ignored.
	 */
	public void setTimerTime(NSDate time, int index) {
		if(rootDict != null) {
			if(time != null) {
				NSArray alarms = (NSArray)rootDict.objectForKey("alarm");
				if(alarms != null) {
					if(index >= 0 && index < alarms.count()) {
						NSDictionary alarmDict = (NSDictionary)alarms.objectAtIndex(index);
						if(alarmDict != null) {							 
							alarmDict.put("time", time);
							save();
						}			
					}
				}
			}
		}		
	}
	
	/**
	 * Stores the weekday flags array and saves; null is ignored.
	 */
	public void setTimerWeekFlags(NSArray flags, int index) {
		if(rootDict != null) {
			if(flags != null) {
				NSArray alarms = (NSArray)rootDict.objectForKey("alarm");
				if(alarms != null) {
					if(index >= 0 && index < alarms.count()) {
						NSDictionary alarmDict = (NSDictionary)alarms.objectAtIndex(index);
						if(alarmDict != null) {							 
							alarmDict.put("weekflags", flags);
							save();
						}			
					}
				}
			}
		}				
	}
	
	/**
	 * Formats the timer time as 24-hour "HH:mm", so 7:05 pm becomes "19:05".
	 */
	public String getTimerTimeStringAtIndex(int index) {
		NSDate time = null;
		time = getTimerTimeAtIndex(index); 
        // The formatter uses the default time zone, so the text follows the device clock.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm"); 
		Date date = time.getDate();
		String filename = formatter.format(date);
		return filename;		
	}
	
	public boolean getTimerRepeatedAtIndex(int index) {
		return false;
	}
	
	/**
	 * No flags set gives one string, all seven another, and otherwise the chosen weekday names
	 * joined with "|"; with Chinese UI text a fixed prefix is added to the list.
	 */
	public String getTimerRepeatStringWithWeekFlags(NSArray flags) {	
		String s = "";
		// Each flag is cast to NSNumber and summed, so the total counts the days set, e.g.
		// [1,0,1,0,0,0,0] gives 2.
		NSObject[] objects = flags.getArray();
		int total = 0; 
		for (NSObject object : objects) {
			total += ((NSNumber) object).intValue();
		}
		// A total of 0 or 7 selects the fixed texts "never" or "every day" from LS.defStr[94] and
		// [95].
		if(total == 0) {
			s = LS.defStr[94];	
		} else if(total == 7) {
			s = LS.defStr[95];
		} else {
			// Flag position i selects weekday name i from LS.defStr[96] to [102], so the order of
			// the flags matches the order of these strings.
			String[] weekdays = {LS.defStr[96], LS.defStr[97], LS.defStr[98], LS.defStr[99], LS.defStr[100], LS.defStr[101], LS.defStr[102]};
			for (int i = 0; i < flags.count(); ++i) {				
				if(((NSNumber) flags.getArray()[i]).intValue() > 0) {
					if(s.length() == 0) {
						s = s + weekdays[i];
					} else {
						s = s + "|" + weekdays[i];
					}
				}
			}
			// The prefix is added only for the mixed-day case, not for the two fixed texts.
			if(LS.isChinese()) {
				s = "周" + s;
			}
		}
		return s;		
	}
	
	/**
	 * Repeat text for a stored timer, built from getTimerWeekFlagsAtIndex().
	 */
	public String getTimerRepeatStringAtIndex(int index) {
		NSArray flags;
		flags = getTimerWeekFlagsAtIndex(index); 
		return getTimerRepeatStringWithWeekFlags(flags);
	}
	
	/**
	 * True when the timer's "enable" number is above 0; missing or non-positive values mean
	 * disabled.
	 */
	public boolean getTimerEnabledAtIndex(int index) {
		boolean enable = false;
		if(rootDict != null) {
			NSArray alarms = (NSArray)rootDict.objectForKey("alarm");
			if(alarms != null) {
				if(index >= 0 && index < alarms.count()) {
					NSDictionary alarmDict = (NSDictionary)alarms.objectAtIndex(index);
					if(alarmDict != null) {
						NSNumber enable_num = (NSNumber)alarmDict.objectForKey("enable");
						// The cast assumes "enable" holds a number; setTimerEnabledAtIndex()
						// always stores 1 or 0.
						if(enable_num != null && enable_num.intValue() > 0) {
							enable = true;
						}
					}			
				}
			}
		}
		return enable;		
	}
	
	/**
	 * Stores 1 or 0 under "enable" and saves.
	 */
	public void setTimerEnabledAtIndex(int index, boolean enable) {
		if(rootDict != null) {
			NSArray alarms = (NSArray)rootDict.objectForKey("alarm");
			if(alarms != null) {
				if(index >= 0 && index < alarms.count()) {
					NSDictionary alarmDict = (NSDictionary)alarms.objectAtIndex(index);
					if(alarmDict != null) {
						NSNumber enable_num = null;
						if(enable) {
							enable_num = new NSNumber(1);
						} else {
							enable_num = new NSNumber(0);
						}
						alarmDict.put("enable", enable_num);
						save();
					}			
				}
			}
		}
	}
	
	/**
	 * Removes a timer from the in-memory array without saving; the next save or upload carries the
	 * change.
	 */
	public void removeTimerAtIndex(int index) {
		if(rootDict != null) {
			NSArray alarms = (NSArray)rootDict.objectForKey("alarm");
			if(alarms != null) {
				if(index >= 0 && index < alarms.count()) {
					alarms.remove(index);
				}
			}
		}
	}
	
	/**
	 * Moves a timer by shifting the timers in between, the same way as moveSceneFromTo(), without
	 * saving.
	 */
	public void moveTimerFromTo(int index_from, int index_to) {
		if(rootDict != null) {
			NSArray alarms = (NSArray)rootDict.objectForKey("alarm");
			if(alarms != null) {
				if(index_from >= 0 && index_from < alarms.count() && index_to >= 0 && index_to < alarms.count()) {
					if(index_from < index_to) {
						NSObject object = alarms.objectAtIndex(index_from);
						for (int i = index_from; i < index_to; ++i) {
							alarms.setValue(i, alarms.objectAtIndex(i + 1));
						}
						alarms.setValue(index_to, object);
					} else if(index_from > index_to) {
						NSObject object = alarms.objectAtIndex(index_from);
						for (int i = index_from; i > index_to; --i) {
							alarms.setValue(i, alarms.objectAtIndex(i - 1));
						}
						alarms.setValue(index_to, object);
					}
				}
			}
		}
	}		
	
	/**
	 * Linear search over the "ID" numbers of all timers; timers without "ID" are skipped.
	 */
	public boolean timerIdExist(int id) {
		boolean r = false;
		if(rootDict != null) {
			NSArray timers = (NSArray)rootDict.objectForKey("alarm");
			for (int i = 0; i < timers.count(); ++i) {
				NSDictionary timer_dict = (NSDictionary)timers.objectAtIndex(i);
				if(timer_dict.objectForKey("ID") != null) {
					int timer_id = ((NSNumber)timer_dict.objectForKey("ID")).intValue();
					if(timer_id == id) {
						r = true;
						break;
					}
				}				
			}
		}
		return r;
	}
	
	/**
	 * Inserts a new enabled timer at position 0, set to now, with a default label and the smallest
	 * unused ID, then saves.
	 */
	public void addTimer() {
		if(rootDict != null) {
			NSArray alarms = (NSArray)rootDict.objectForKey("alarm");
			if(alarms == null) {
				// An empty "alarm" array is created and stored, so timerIdExist() below has an
				// array to search.
				alarms = new NSArray(0);
				rootDict.put("alarm", alarms);
			}
			if(alarms != null) {
				NSDictionary dictionary = new NSDictionary();
				dictionary.put("label", LS.defStr[223]);
				dictionary.put("enable", new NSNumber(1));
				dictionary.put("time", new NSDate(new Date()));
				// IDs count up from 0 until one is free, so existing IDs {0,1,3} give 2.
				int id = 0;
				while(timerIdExist(id)) {
					++id;
				}
				dictionary.put("ID", new NSNumber(id));		
				// As in addScene(), the array is rebuilt one longer so the new timer can go first.
				NSArray array = new NSArray(alarms.count() + 1);
				for (int i = 0; i < alarms.count(); ++i) {
					array.setValue(i + 1, alarms.objectAtIndex(i));
				}
				array.setValue(0, dictionary);				
				rootDict.put("alarm", array);
				save();
			}
		}		
	}
	
	/**
	 * Copies the array entries into a list, keeping their order, so resolved event lists can be
	 * concatenated with addAll().
	 */
	public ArrayList<Object> getObjectsFromArray(NSArray array) {
		ArrayList<Object> object_list = new ArrayList<Object>();
		int count = array.count();
		for (int i = 0; i < count; ++i) {		
			NSObject object = array.objectAtIndex(i);
			object_list.add(object);
		}
		return object_list;
	}
	
	/**
	 * Resolves the timer's scene dictionary into one flat list of event indices and values, using
	 * the same per-type rules as sendSceneCommands(), and stores it as the timer's "action"
	 * without sending or saving.
	 */
	public void setEventListForTimer(int index) {
		if(rootDict != null) {
			NSArray alarms = (NSArray)rootDict.objectForKey("alarm");
			if(alarms != null) {
				if(index >= 0 && index < alarms.count()) {
					NSDictionary timerDict = (NSDictionary)alarms.objectAtIndex(index);
					if(timerDict != null) {
						// A missing scene dictionary still produces an "action" with empty lists,
						// which clears any earlier one.
						NSDictionary timerdict = getTimerSceneDictAtIndex(index);
						ArrayList<Object> index_array = new ArrayList<Object>();
						ArrayList<Object> value_array = new ArrayList<Object>();
						if(timerdict != null) {
							// Keys come from a hash map, so controls are resolved in no fixed
							// order; within one control the order below is kept.
							for (String item : timerdict.getHashMap().keySet()) {
								if(item != null && item.length() > 0) {
									NSDictionary sceneforcontrol = (NSDictionary)timerdict.objectForKey(item);
									if(sceneforcontrol != null && sceneforcontrol.objectForKey("selected") != null) {
										String selected = sceneforcontrol.objectForKey("selected").toString();
										if(selected != null && selected.length() > 0 && selected.equals("1")) {											
											int control = 0;
											try {
												control = Integer.parseInt(item);
											} catch (NumberFormatException e) {
											}									
											// Keys outside the control range are skipped, so stale
											// entries add nothing.
											if(control >= 0 && control < getControlCount()) {
												Defs.ControlType type = getControlTypeAtIndex(control);
												if(type == Defs.ControlType.Button) {
													// Each getControlCommand() result holds parallel
													// lists, and appending both keeps index_array and
													// value_array aligned.
													NSDictionary event_list_dict = getControlCommand(control, new NSNumber(0), "button");
													index_array.addAll(getObjectsFromArray((NSArray)event_list_dict.objectForKey("events")));
													value_array.addAll(getObjectsFromArray((NSArray)event_list_dict.objectForKey("valueList")));														
												} else if(type == Defs.ControlType.Switch) {
													if(sceneforcontrol.objectForKey("switch") != null) {
														String onoff = sceneforcontrol.objectForKey("switch").toString();
														if(onoff != null && onoff.length() > 0) {
															// Booleans are stored as 1 or 0, the form the stored
															// value lists use.
															NSNumber onoff_value = Defs.getBoolFromString(onoff) ? new NSNumber(1) : new NSNumber(0);
															NSDictionary event_list_dict = getControlCommand(control, onoff_value, "switch");
															index_array.addAll(getObjectsFromArray((NSArray)event_list_dict.objectForKey("events")));
															value_array.addAll(getObjectsFromArray((NSArray)event_list_dict.objectForKey("valueList")));
														}														
													} 										
												} else if(type == Defs.ControlType.ColorPicker) {
													if(sceneforcontrol.objectForKey("switch") != null) {
														String onoff = sceneforcontrol.objectForKey("switch").toString();
														if(onoff != null && onoff.length() > 0) {
															NSNumber onoff_value = Defs.getBoolFromString(onoff) ? new NSNumber(1) : new NSNumber(0);
															NSDictionary event_list_dict = getControlCommand(control, onoff_value, "switch");
															index_array.addAll(getObjectsFromArray((NSArray)event_list_dict.objectForKey("events")));
															value_array.addAll(getObjectsFromArray((NSArray)event_list_dict.objectForKey("valueList")));
														}														
													}
													// A colour channel that isn't stored is sent as
													// "127"; stored channel text is passed through as
													// is.
													String red = "127";
													String green = "127";
													String blue = "127";
													if(sceneforcontrol.objectForKey("red") != null) {
														red = sceneforcontrol.objectForKey("red").toString();
													}
													if(sceneforcontrol.objectForKey("green") != null) {
														green = sceneforcontrol.objectForKey("green").toString();
													}
													if(sceneforcontrol.objectForKey("blue") != null) {
														blue = sceneforcontrol.objectForKey("blue").toString();
													}
													Defs.getIntFromString(red, 127);
													Defs.getIntFromString(green, 127);
													Defs.getIntFromString(blue, 127);
													// NSNumber parses the channel text, and the "red",
													// "green" and "blue" actions resolve it as the state
													// to send.
													NSDictionary event_list_dict = getControlCommand(control, new NSNumber(red), "red");
													index_array.addAll(getObjectsFromArray((NSArray)event_list_dict.objectForKey("events")));
													value_array.addAll(getObjectsFromArray((NSArray)event_list_dict.objectForKey("valueList")));
													NSDictionary event_list_dict_1 = getControlCommand(control, new NSNumber(green), "green");
													index_array.addAll(getObjectsFromArray((NSArray)event_list_dict_1.objectForKey("events")));
													value_array.addAll(getObjectsFromArray((NSArray)event_list_dict_1.objectForKey("valueList")));
													NSDictionary event_list_dict_2 = getControlCommand(control, new NSNumber(blue), "blue");
													index_array.addAll(getObjectsFromArray((NSArray)event_list_dict_2.objectForKey("events")));
													value_array.addAll(getObjectsFromArray((NSArray)event_list_dict_2.objectForKey("valueList")));
												} else if(type == Defs.ControlType.Slider) {
													if(sceneforcontrol.objectForKey("switch") != null && sceneforcontrol.objectForKey("slider") != null) {
														String onoff = sceneforcontrol.objectForKey("switch").toString();
														String value = sceneforcontrol.objectForKey("slider").toString();
														if(onoff != null && onoff.length() > 0 && value != null && value.length() > 0) {
															NSNumber onoff_value = Defs.getBoolFromString(onoff) ? new NSNumber(1) : new NSNumber(0);
															int value_i = Defs.getIntFromString(value, 0);
															// Slider levels outside 0–100 skip both the switch
															// and the level for that control; 40 becomes the
															// fraction 0.4.
															if(value_i >= 0 && value_i <= 100) {
																NSDictionary event_list_dict_3 = getControlCommand(control, onoff_value, "switch");
																index_array.addAll(getObjectsFromArray((NSArray)event_list_dict_3.objectForKey("events")));
																value_array.addAll(getObjectsFromArray((NSArray)event_list_dict_3.objectForKey("valueList")));
																// The level goes in after the switch state, matching
																// the order sendSceneCommands() uses.
																NSDictionary event_list_dict_4 = getControlCommand(control, new NSNumber((float)value_i / 100), "slider");
																index_array.addAll(getObjectsFromArray((NSArray)event_list_dict_4.objectForKey("events")));
																value_array.addAll(getObjectsFromArray((NSArray)event_list_dict_4.objectForKey("valueList")));
															}											
														}														
													} 							
												} else if(type == Defs.ControlType.DButton) {
													if(sceneforcontrol.objectForKey("buttonLeftShort") != null) {
														String btnl = sceneforcontrol.objectForKey("buttonLeftShort").toString();
														if(btnl != null && btnl.length() > 0 && btnl.equals("1")) {
															NSDictionary event_list_dict = getControlCommand(control, new NSNumber(0), "buttonLeftShort");
															index_array.addAll(getObjectsFromArray((NSArray)event_list_dict.objectForKey("events")));
															value_array.addAll(getObjectsFromArray((NSArray)event_list_dict.objectForKey("valueList")));
														}
													} 
													if(sceneforcontrol.objectForKey("buttonRightShort") != null) {
														String btnr = sceneforcontrol.objectForKey("buttonRightShort").toString();
														if(btnr != null && btnr.length() > 0 && btnr.equals("1")) {
															NSDictionary event_list_dict = getControlCommand(control, new NSNumber(0), "buttonRightShort");
															index_array.addAll(getObjectsFromArray((NSArray)event_list_dict.objectForKey("events")));
															value_array.addAll(getObjectsFromArray((NSArray)event_list_dict.objectForKey("valueList")));
														}
													}
												} else if(type == Defs.ControlType.MButton) {
													// Each key other than "selected" whose value is "1"
													// is a button index resolved through getNewButton().
													for (String button_name : sceneforcontrol.getHashMap().keySet()) {
														if(button_name != null && button_name.length() > 0) {
															if(!button_name.equals("selected")) {
																String onoff_str = sceneforcontrol.objectForKey(button_name).toString();
																if(onoff_str != null && onoff_str.length() > 0) {
																	if(onoff_str.equals("1")) {
																		int btn_n = Defs.getIntFromString(button_name, 0);
																		// A key that isn't a number is read as 0 by
																		// Defs.getIntFromString, so it resolves button 0.
																		NSDictionary dictionary_new_button = getNewButton(control, btn_n);
																		index_array.addAll(getObjectsFromArray((NSArray)dictionary_new_button.objectForKey("events")));
																		value_array.addAll(getObjectsFromArray((NSArray)dictionary_new_button.objectForKey("valueList")));
																	}
																}
															}
														}
													}													
												} else if(type == Defs.ControlType.StandAC) {
													// A missing key becomes null, and then the check
													// below skips the control.
													String onoff = sceneforcontrol.objectForKey("onoff") != null ? sceneforcontrol.objectForKey("onoff").toString() : null;
													String setpoint = sceneforcontrol.objectForKey("setpoint") != null ? sceneforcontrol.objectForKey("setpoint").toString() : null;
													String acmode = sceneforcontrol.objectForKey("acmode") != null ? sceneforcontrol.objectForKey("acmode").toString() : null;
													String acfan = sceneforcontrol.objectForKey("acfan") != null ? sceneforcontrol.objectForKey("acfan").toString() : null;
													if(onoff != null && onoff.length() > 0 && setpoint != null && setpoint.length() > 0 && acmode != null && acmode.length() > 0 && acfan != null && acfan.length() > 0) {
														int setpoint_i = Defs.getIntFromString(setpoint, 0);
														int acmode_i = Defs.getIntFromString(acmode, 0);
														int acfan_i = Defs.getIntFromString(acfan, 0);
														NSNumber onoff_value = Defs.getBoolFromString(onoff) ? new NSNumber(1) : new NSNumber(0);
														// The same ranges as for scenes apply: setpoint
														// within the AC limits, mode 0–3 and fan 0–2;
														// otherwise nothing is added for the control.
														if(setpoint_i >= Defs.TEMP_AC_MIN && setpoint_i <= Defs.TEMP_AC_MAX) {
															if(acmode_i >= 0 && acmode_i <= 3) {
																if(acfan_i >= 0 && acfan_i <= 2) {
																	NSDictionary event_list_dict_3 = getControlCommand(control, onoff_value, "onoff");
																	index_array.addAll(getObjectsFromArray((NSArray)event_list_dict_3.objectForKey("events")));
																	value_array.addAll(getObjectsFromArray((NSArray)event_list_dict_3.objectForKey("valueList")));
																	NSDictionary event_list_dict_4 = getControlCommand(control, new NSNumber(acfan_i), Defs.fanKey(acfan_i));
																	index_array.addAll(getObjectsFromArray((NSArray)event_list_dict_4.objectForKey("events")));
																	value_array.addAll(getObjectsFromArray((NSArray)event_list_dict_4.objectForKey("valueList")));
																	NSDictionary event_list_dict_5 = getControlCommand(control, new NSNumber(acmode_i), Defs.modeKey(acmode_i));
																	index_array.addAll(getObjectsFromArray((NSArray)event_list_dict_5.objectForKey("events")));
																	value_array.addAll(getObjectsFromArray((NSArray)event_list_dict_5.objectForKey("valueList")));
																	NSDictionary event_list_dict_6 = getControlCommand(control, new NSNumber(setpoint_i), "setpoint");
																	index_array.addAll(getObjectsFromArray((NSArray)event_list_dict_6.objectForKey("events")));
																	value_array.addAll(getObjectsFromArray((NSArray)event_list_dict_6.objectForKey("valueList")));
																}
															}															
														}														
													}													
												} else if(type == Defs.ControlType.StandHeat) {
													String onoff = sceneforcontrol.objectForKey("onoff") != null ? sceneforcontrol.objectForKey("onoff").toString() : null;
													String setpoint = sceneforcontrol.objectForKey("setpoint") != null ? sceneforcontrol.objectForKey("setpoint").toString() : null;
													if(onoff != null && onoff.length() > 0 && setpoint != null && setpoint.length() > 0) {
														int setpoint_i = Defs.getIntFromString(setpoint, 0);
														NSNumber onoff_value = Defs.getBoolFromString(onoff) ? new NSNumber(1) : new NSNumber(0);
														// Floor heating setpoints outside 16–30 add nothing
														// for this control.
														if(setpoint_i >= 16 && setpoint_i <= 30) {
															NSDictionary event_list_dict_3 = getControlCommand(control, onoff_value, "onoff");
															index_array.addAll(getObjectsFromArray((NSArray)event_list_dict_3.objectForKey("events")));
															value_array.addAll(getObjectsFromArray((NSArray)event_list_dict_3.objectForKey("valueList")));
															NSDictionary event_list_dict_4 = getControlCommand(control, new NSNumber(setpoint_i), "setpoint");
															index_array.addAll(getObjectsFromArray((NSArray)event_list_dict_4.objectForKey("events")));
															value_array.addAll(getObjectsFromArray((NSArray)event_list_dict_4.objectForKey("valueList")));
														}														
													}													
												} else if(type == Defs.ControlType.SimpleAC || type == Defs.ControlType.SimpleHeat) {
													String onoff = sceneforcontrol.objectForKey("onoff") != null ? sceneforcontrol.objectForKey("onoff").toString() : null;
													if(onoff != null && onoff.length() > 0) {
														// On/off only, stored as 1 or 0.
														NSDictionary event_list_dict = getControlCommand(control, Defs.getBoolFromString(onoff) ? new NSNumber(1) : new NSNumber(0), "onoff");
														index_array.addAll(getObjectsFromArray((NSArray)event_list_dict.objectForKey("events")));
														value_array.addAll(getObjectsFromArray((NSArray)event_list_dict.objectForKey("valueList")));
													}						
												}
											}
										}
									}
								}
							}
						}							
						// Events and values are placed under "events" and "valueList", the same
						// keys a control's action entries use.
						NSDictionary dictionary_for_this_timer = new NSDictionary();
						dictionary_for_this_timer.put("events", index_array);
						dictionary_for_this_timer.put("valueList", value_array);									
						// Replaces any earlier "action"; the caller saves after all timers are
						// processed.
						timerDict.put("action", dictionary_for_this_timer);
					}			
				}
			}
		}
	}
	
	/**
	 * Builds the timer's cron-style schedule "minute hour day month weekday" from its time and
	 * flags and stores it with a trailing space under "crontab".
	 */
	public void setCrontabForTimer(int index) {
		if(rootDict != null) {
			NSArray alarms = (NSArray)rootDict.objectForKey("alarm");
			if(alarms != null) {
				if(index >= 0 && index < alarms.count()) {
					NSDictionary timerDict = (NSDictionary)alarms.objectAtIndex(index);
					if(timerDict != null) {
						NSDate time = getTimerTimeAtIndex(index);
						Date date = time.getDate();
						// Hour and minute come from the deprecated Date getters, so they follow
						// the device time zone.
						int hour = date.getHours();
						int minute = date.getMinutes();
						NSArray flags = getTimerWeekFlagsAtIndex(index);						
						String repeat = "";
						// Weekday repetition is used only when exactly seven flags are stored.
						if(flags.count() == 7) {
							int[] week_nums = new int[7];
							
							for (int i = 0; i < 7; ++i) {
								int setpoint_i = Defs.getIntFromString(flags.objectAtIndex(i), 0);
								week_nums[i] = setpoint_i;
							}
							// Flag 6 maps to weekday 0 and is written first, so [1,0,1,0,0,0,1]
							// gives "0,1,3".
							if(week_nums[6] > 0) {
								repeat = repeat + "0";
							}
							// Flags 0 to 5 map to weekdays 1 to 6 through (i + 1) % 7; the last
							// flag is handled above.
							for (int i = 0; i < flags.count() - 1; ++i) {
								if(week_nums[i] > 0) {
									if(repeat.length() == 0) {
										// The first day is written without a comma, the rest with
										// one.
										repeat = repeat + String.format("%d", (i + 1) % 7);
									} else {
										repeat = repeat + String.format(",%d", (i + 1) % 7);
									}
								}
							}
						}
						
						String crontab_str = "";
						// A repeating timer matches every month and day on the listed weekdays,
						// e.g. 7:30 on "0,1,3" gives "30 7 * * 0,1,3".
						if(repeat.length() > 0) {
							// Minute comes first, then hour, as cron expects.
							crontab_str = crontab_str + String.format("%d %d * * %s", minute, hour, repeat);
						} else {
							Date now_date = new Date();
							NSDate next_date;
							// Despite the names, these values count minutes since midnight: 08:00
							// is 480.
							int sec_now = now_date.getHours() * 60 + now_date.getMinutes();
							int sec_next = hour * 60 + minute;
							// A one-off timer runs today if its time is still ahead, otherwise
							// tomorrow; at 08:00 a 07:30 timer goes to tomorrow, and an equal time
							// also goes to tomorrow.
							if(sec_next > sec_now) {
								next_date = new NSDate(new Date());
							} else {
								Date date_tomarrow = new Date();      
								Calendar cal = Calendar.getInstance();
								cal.setTime(date_tomarrow);
								// Calendar.add moves across month and year ends, so the 31st gives
								// the 1st of the next month.
								cal.add(Calendar.DATE, 1);
								date_tomarrow = cal.getTime();
								next_date = new NSDate(date_tomarrow); 
							}
							Calendar cal = Calendar.getInstance();
							cal.setTime(next_date.getDate());
							int day = cal.get(Calendar.DAY_OF_MONTH);
							// Calendar months count from 0, so 1 is added to get the calendar
							// month number.
							int month = cal.get(Calendar.MONTH) + 1;
							crontab_str = crontab_str + String.format("%d %d %d %d *", minute, hour, day, month);
						}
						// Writes the schedule in memory only; setHostConfigureForAllTimer() saves
						// afterwards.
						timerDict.put("crontab", crontab_str + " ");
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds the schedule and action of every timer and then saves once, so the profile on disk
	 * matches what is uploaded.
	 */
	public void setHostConfigureForAllTimer() {
		int actual_num = getTimerCount();
		for (int i = 0; i < actual_num; ++i) {
			// The schedule is set before the events, but the two are independent and write
			// different keys.
			setCrontabForTimer(i);
			setEventListForTimer(i);
		}
		// A single save after the loop avoids writing the profile once per timer.
		save();
	}
		
	/**
	 * Refreshes all timers, writes only the "alarm" array to the timer-list file as plain XML,
	 * and, when flag_upload is set, uploads that file and then notifies the device over TCP.
	 */
	public void saveTimersToPlistNewAndUploadToServer(Context context, boolean flag_upload) {	
		setHostConfigureForAllTimer();
		NSDictionary dictionary = new NSDictionary();						
		// The dictionary holds only the timer array; the rest of the profile stays out of the
		// upload.
		dictionary.put("alarm", rootDict.objectForKey("alarm"));
		
		// Unlike the profile, this file is plain plist XML with no Base64, and
		// updateTimerDictFromServer() parses it directly.
		String filename_saved_in_alarmlist2 = ACSettingManager.getTimerListFile();		
		File file = new File(filename_saved_in_alarmlist2);
		try {
			// A failed write is ignored, so the upload can still send an old file.
			PropertyListParser.saveAsXML(dictionary, file);
		} catch (IOException e) {
		}
		
		// Without the flag the file is only written locally.
		if(flag_upload) {
			// Failure and success are reported by toasts; only success goes on to
			// sendJsonViaTcp().
			ACSettingManager.uploadTimerList(context, HomeSettingManager.getCurrentDeviceId(), new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Defs.toast(LS.defStr[219]);
				}
			}, new Response.Listener<UploadConfigResponse>() {
				@Override
				public void onResponse(UploadConfigResponse response) {
					Defs.toast(LS.defStr[218]);
					// The device is told to fetch the new list only after the upload succeeded.
					sendJsonViaTcp();
				}
			}, file);	
		}
	}

	/**
	 * Sends the "updatetimers" JSON command over TCP with the server path of the uploaded timer
	 * list for the current device.
	 */
	public void sendJsonViaTcp() {
		Map<String, Object> dict = new HashMap<String, Object>();
		// The path has the form /deviceconfig/<device id>/timerlist.xml, built from the current
		// device ID.
		String prefix3 = String.format("/deviceconfig/%s/%s", HomeSettingManager.getCurrentDeviceId(), "timerlist.xml");
		dict.put("command", "updatetimers");
		dict.put("domain", "updatetimers");
		dict.put("prefix", prefix3);
		dict.put("ip", "203.0.113.10");
		dict.put("port", 80);
		// JSONObject turns the map into one JSON object; HashMap doesn't fix the key order.
		JSONObject json = new JSONObject(dict);
		try {
			// The JSON is sent as UTF-8 bytes; send errors are ignored.
			MessageSender.sendJson(json.toString().getBytes("UTF-8"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Loads the timer-list file, puts its "alarm" array in place of the profile's timers and
	 * saves; any failure, including a missing file or no loaded profile, leaves the profile
	 * unchanged.
	 */
	public void updateTimerDictFromServer() {
		try {
			String filename_alarmlist2 = ACSettingManager.getTimerListFile();
			File file = new File(filename_alarmlist2);
			// The file is parsed as a plain property list, the same format
			// saveTimersToPlistNewAndUploadToServer() writes.
			NSDictionary dictionary = (NSDictionary)PropertyListParser.parse(file);
			// The whole array is replaced, so local timer edits not yet uploaded are lost.
			rootDict.put("alarm", dictionary.objectForKey("alarm"));
			save();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Stores a camera's verify code under its name in "hkverifycode" and saves; empty or null
	 * names and codes are ignored, and a repeated name overwrites the old code.
	 */
	public void setHkVerifyCodeHashMap(String cameraName, String code) {
		if(cameraName != null && code != null && cameraName.length() > 0 && code.length() > 0) {
			if(rootDict != null) {
				// The "hkverifycode" dictionary is created on first use and attached to the root
				// before the code is put into it.
				NSDictionary verifyCodes = (NSDictionary)rootDict.objectForKey("hkverifycode");
				if(verifyCodes == null) {
					verifyCodes = new NSDictionary();
					rootDict.put("hkverifycode", verifyCodes);
				}
				verifyCodes.put(cameraName, code);
				save();
			}
		}
	}
	
	/**
	 * Returns the stored verify code for the camera name, or null when no profile is loaded, the
	 * name is empty or no code is stored.
	 */
	public String getHKVerifyCode(String cameraName) {
		String code = null;
		if(rootDict != null && cameraName != null && cameraName.length() > 0) {
			NSDictionary verifyCodes = (NSDictionary)rootDict.objectForKey("hkverifycode");
			if(verifyCodes != null && verifyCodes.objectForKey(cameraName) != null) {
				code = verifyCodes.objectForKey(cameraName).toString();
			}
		}
		return code;
	}
}
