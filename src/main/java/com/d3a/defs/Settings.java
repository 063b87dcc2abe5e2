/*
 * Supplies the text, icons, row types and counts for a sectioned settings screen and its profile
 * and activation lists, all looked up by section and row index. Preference keys are fixed
 * constants, while the display labels are mutable statics copied from LS.settingStr when the class
 * loads and copied again by refreshLanguage. Most lookups chain if/else tests on the indices and
 * fall back to an empty string, TEXT type or a default icon for unknown positions. Live values
 * such as sound, auth, network and profile data are fetched from MyApp and its managers each time
 * a method runs, not cached here.
 */
package com.d3a.defs;

import com.sytezo.MyApp;

public class Settings {
    public final static String SETTING_COPYRIGHT = "© Acme | Version 1.1";
    public final static String SETTING_PROFILE_ARRAY = "profilearray";
    public final static String SETTING_PROFILE_SELECTED = "profileselected";
    public final static String SETTING_PROFILE_NAME = "profilename";
    public final static String SETTING_PROFILE_IP = "profileip";
    public final static String SETTING_PROFILE_PORT = "profileport";
    public final static String SETTING_PROFILE_FILE = "profilefile";

    public static final String SETTING_LANGUAGE_STRING = "languagestring";
    public final static String SETTING_SOUND_ENABLED = "soundenabled";
    public final static String SETTING_PW_STRING = "passwordstring";
    public final static String SETTING_PW_ENABLED = "passwordenabled";
    public final static String SETTING_COLOR_STRING = "colorstring";
    public final static String SETTING_ACTIONBAR_COLOR = "actionbarcolor";
    public final static String SETTING_BG_STRING = "backgroundstring";
    public final static String ACTIVATION_EMAIL="info@acme.example";

    /**
     * Snapshot taken once at class initialisation; changing LS alone does not update these labels,
     * so refreshLanguage must run afterwards or the screen keeps showing the earlier strings.
     */
    public static String PROFILE_TITLE_0= LS.settingStr[0];
    public static String PROFILE_TITLE_1= LS.settingStr[1];
    public static String PROIFLE_TITLE_2= LS.settingStr[2];
    public static String PROIFLE_CLICK_IMPORT= LS.settingStr[3];

    public static String ACTIVATION_TITLE_0= LS.settingStr[4];
    public static String ACTIVATION_TITLE_1= LS.settingStr[5];
    public static String ACTIVATION_TITLE_2= LS.settingStr[6];
    public static String ACTIVATION_TITLE_3= LS.settingStr[7];

    public static String SETTING_HEADER_TEXT_0= LS.settingStr[8];
    public static String SETTING_HEADER_TEXT_1= LS.settingStr[9];
    public static String SETTING_HEADER_TEXT_2= LS.settingStr[10];

    public static String SETTING_ROW_TEXT_0_0= LS.settingStr[11];
    public static String SETTING_ROW_TEXT_0_1= LS.settingStr[12];

    public static String SETTING_ROW_TEXT_1_0= LS.settingStr[13];
    public static String SETTING_ROW_TEXT_1_1= LS.settingStr[14];

    public static String SETTING_ROW_TEXT_2_0= LS.settingStr[15];
    public static String SETTING_ROW_TEXT_2_1= LS.settingStr[16];
    public static String SETTING_ROW_TEXT_2_2= LS.settingStr[17];
    public static String SETTING_ROW_TEXT_2_3= LS.settingStr[18];
    public static String SETTING_ROW_TEXT_2_4= LS.settingStr[19];

    public static String SETTING_ROW_DETAIL_LANGUAGE= LS.settingStr[20];
    public static String SETTING_ROW_DETAIL_AUTH_ON= LS.settingStr[21];
    public static String SETTING_ROW_DETAIL_AUTH_OFF= LS.settingStr[22];

    /**
     * Row -1 is accepted alongside rows 0 to 2; any other index yields an empty string.
     */
    public static String activiationTitle(int row) {
        String result="";
        if (row==0) {
            result=ACTIVATION_TITLE_0;
        } else if (row==-1) {
            result=ACTIVATION_TITLE_1;
        } else if (row==1) {
            result=ACTIVATION_TITLE_2;
        }else if (row==2) {
            result=ACTIVATION_TITLE_3;
        }

        return result;
    }

    /**
     * Pairs with activiationTitle by row: row 0 shows the encoded auth code, row -1 the encoded
     * MAC address and row 1 the contact address constant; row 2 has a title but no detail, so it
     * and any unknown row return an empty string.
     */
    public static String activiationDetail(int row) {
        String result="";
        if (row==0) {
            result=MyApp.authmanager().getEncodedAuthcode();
        } else if (row==-1) {
            result=MyApp.authmanager().getEncodedMacAddress();
        } else if (row==1) {
            result=ACTIVATION_EMAIL;
        }

        return result;
    }

    /**
     * Row 2 reads LS.settingStr[32] directly instead of a cached field, so that title follows the
     * current LS strings even without refreshLanguage; rows outside 0 to 3 give an empty string.
     */
    public static String profileInputTitle(int row) {
        String result="";
        if (row==0) {
            result=PROFILE_TITLE_0;
        } else if (row==1) {
            result=PROFILE_TITLE_1;
        } else if (row==2) {
            result=LS.settingStr[32];
        }  else if (row==3) {
            result=PROIFLE_TITLE_2;
        }

        return result;
    }

    /**
     * The profile's name, address, port (as decimal text) and file, by section.
     */
    public static String profileInputDetail(int section, int row) {
        String result="";
        if (section==0) {
            result=MyApp.settingmanager().getProfileNameAt(row);
        } else if (section==1) {
            result=MyApp.settingmanager().getProfileAddressAt(row);
        } else if (section==2) {
            // Concatenating with an empty string turns the int port into decimal text, e.g. 8080
            // becomes "8080".
            result=""+MyApp.settingmanager().getProfilePortAt(row);
        } else if (section==3) {
            result=MyApp.settingmanager().getProfileFileAt(row);
            // A profile whose file is null or empty shows the import prompt instead of a blank
            // cell; sections other than 0 to 3 stay empty.
            if (result==null || result.length()==0) {
                result=PROIFLE_CLICK_IMPORT;
            }
        }

        return result;
    }

    public static String getSoundString() {
        // Reads LS directly on each call, so this label changes with LS without refreshLanguage.
        return MyApp.settingmanager().getSoundEnabled() ? LS.settingStr[23] : LS.settingStr[24];
    }

    public static String getAuthString() {
        return MyApp.authmanager().getAuthState() ? SETTING_ROW_DETAIL_AUTH_ON : SETTING_ROW_DETAIL_AUTH_OFF;
    }

    /**
     * Defaults to TEXT; every row of section 1 plus cells (0, 2) and (2, 0) are IMAGE, so e.g. (0,
     * 1) is TEXT while (1, 5) is IMAGE.
     */
    public static Defs.RowType getDetailType(int section, int row) {
        Defs.RowType result=Defs.RowType.TEXT;

        if (section==1) {
            result=Defs.RowType.IMAGE;
        } else if (section==0 && row==2) {
            result=Defs.RowType.IMAGE;
        } else if (section==2 && row==0) {
            result=Defs.RowType.IMAGE;
        }

        return result;
    }

    /**
     * Sections 0 and 1 get their own icon; section 2 and any other value, negatives included, fall
     * through to the third icon.
     */
    public static int settingHeaderIcon(int section) {
        int code;
        switch (section) {
            case 0:
                code=Icons.SETTING_HEADER_ICON_0;
                break;
            case 1:
                code=Icons.SETTING_HEADER_ICON_1;
                break;
            default:
                code=Icons.SETTING_HEADER_ICON_2;
                break;
        }

        return code;
    }

    public static String settingHeaderText(int section) {
        // Starts from the third header text so that any section other than 0 or 1 gets it without
        // needing a default case.
        String result=SETTING_HEADER_TEXT_2;
        switch (section) {
            case 0:
                result=SETTING_HEADER_TEXT_0;
                break;
            case 1:
                result=SETTING_HEADER_TEXT_1;
                break;
        }

        return result;
    }

    public static String settingRowTitle(int section, int row) {
        String result="";
        if (section==0) {
            if (row==0) {
                result=SETTING_ROW_TEXT_0_0;
            } else if (row==1) {
                result=SETTING_ROW_TEXT_0_1;
            }  else if (row==2) {
                result=SETTING_ROW_TEXT_2_3;
            }
        } else if (section==1) {
            if (row==0) {
                // The first row of section 1 reflects the live connection: wifi wins when both
                // wifi and mobile are reported, no network gives LS.dialogStr[12], and a
                // connection that is neither wifi nor mobile leaves the title empty.
                boolean network = MyApp.isNetworkConnected();
                boolean wifi = MyApp.isWifiConnected();
                boolean mobile = MyApp.isMobileConnected();
                if (network) {
                    if (wifi) {
                        result= LS.dialogStr[10];
                    } else if (mobile) {
                        result= LS.dialogStr[11];
                    }
                } else {
                    result= LS.dialogStr[12];
                }
            } else if (row==1) {
                result=SETTING_ROW_TEXT_1_1;
            }
        } else if (section==2) {
            if (row==0) {
                result=SETTING_ROW_TEXT_2_0;
            }  else if (row==1) {
                result=SETTING_ROW_TEXT_2_1;
            }  else if (row==2) {
                result=SETTING_ROW_TEXT_2_4;
            }
        }

        return result;
    }

    /**
     * Only (0, 1), (2, 0) and (2, 1) carry a detail, namely the sound text, the auth text and the
     * selected profile's name; every other cell is empty.
     */
    public static String settingRowDetail(int section, int row) {
        String result="";
        if (section==0) {
            if (row==1) {
                result=getSoundString();
            }
        } else if (section==2) {
            if (row==0) {
                result=getAuthString();
            } else if (row==1) {
                result=MyApp.settingmanager().getProfileSelectedName();
            }
        }

        return result;
    }

    /**
     * Maps an on/off state, such as one from settingRowOnoff, to the right-mark or wrong-mark
     * icon.
     */
    public static int settingRowDetailIcon(boolean state) {
        return state?Icons.SETTING_DETAIL_ICON_RIGHT:Icons.SETTING_DETAIL_ICON_WRONG;
    }

    public static boolean settingRowOnoff(int section, int row) {
        // Cells without a switchable state keep this default, so they report as on.
        boolean result=true;
        if (section==0) {
            if (row==1) {
                result=MyApp.settingmanager().getSoundEnabled();
            }
        } else if (section==1) {
            if (row==0) {
                result= MyApp.isNetworkConnected();
            } else if (row==1) {
                // The second row of section 1 is on only when the network is up and the login flag
                // is set; with no network it is off whatever the flag says.
                result= MyApp.isNetworkConnected() && MyApp.authmanager().getLoginOnoff();
            }
        } else if (section==2) {
            if (row==0) {
                result= MyApp.authmanager().getAuthState();
            }
        }

        return result;
    }

    /**
     * Reassigns every cached label in the same index order as the field initialisers, so the two
     * lists must be kept in step when a label is added or moved.
     */
    public static void refreshLanguage() {
        PROFILE_TITLE_0= LS.settingStr[0];
        PROFILE_TITLE_1= LS.settingStr[1];
        PROIFLE_TITLE_2= LS.settingStr[2];
        PROIFLE_CLICK_IMPORT= LS.settingStr[3];

        ACTIVATION_TITLE_0= LS.settingStr[4];
        ACTIVATION_TITLE_1= LS.settingStr[5];
        ACTIVATION_TITLE_2= LS.settingStr[6];
        ACTIVATION_TITLE_3= LS.settingStr[7];

        SETTING_HEADER_TEXT_0= LS.settingStr[8];
        SETTING_HEADER_TEXT_1= LS.settingStr[9];
        SETTING_HEADER_TEXT_2= LS.settingStr[10];

        SETTING_ROW_TEXT_0_0= LS.settingStr[11];
        SETTING_ROW_TEXT_0_1= LS.settingStr[12];

        SETTING_ROW_TEXT_1_0= LS.settingStr[13];
        SETTING_ROW_TEXT_1_1= LS.settingStr[14];

        SETTING_ROW_TEXT_2_0= LS.settingStr[15];
        SETTING_ROW_TEXT_2_1= LS.settingStr[16];
        SETTING_ROW_TEXT_2_2= LS.settingStr[17];
        SETTING_ROW_TEXT_2_3= LS.settingStr[18];
        SETTING_ROW_TEXT_2_4= LS.settingStr[19];

        SETTING_ROW_DETAIL_LANGUAGE= LS.settingStr[20];
        SETTING_ROW_DETAIL_AUTH_ON= LS.settingStr[21];
        SETTING_ROW_DETAIL_AUTH_OFF= LS.settingStr[22];

    }

    /**
     * Gives 3 for sections 0 and 2, 2 for section 1, and the initial 3 for any other value.
     */
    public static int getPageCount(int section) {
        int result=3;
        switch (section) {
            case 0:
                result=3;
                break;
            case 1:
                result=2;
                break;
            case 2:
                result=3;
                break;
        }

        return result;
    }

    /**
     * Fixed at 3, matching the sections 0 to 2 that the lookups above distinguish.
     */
    public static int getSectionCount() {
        return 3;
    }

    /**
     * Only strictly positive ports pass; 0 and negative values return false.
     */
    public static boolean portIsValid(int port) {
        return port >0;
    }
}
