/*
 * Validates text typed into Android EditText fields. Each public check reads the field, applies
 * its rules in a fixed order, and stops at the first failure: it shows a short Toast and returns
 * null. If every rule passes, it returns the text. Callers treat a null result as failed input,
 * and the Toast has already told the user why. The private helpers compile their regex on every
 * call and use matches(), so the whole string must fit the pattern.
 */
package ac.common;

import ac.activity.InputActivity;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.sytezo.d3a.R;

import java.lang.Character.UnicodeBlock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ACCheck {
	
	/**
	 * Exactly ten digits; without the UNICODE_CHARACTER_CLASS flag, \d means only 0-9.
	 */
	private static final String INDOOR_ADDRESS_PATTERN =
		"^\\d{10}$";
	
	private static final String IP_PATTERN =
        "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
	
	private static final String EMAIL_PATTERN =
        "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	
	public static String checkMobilePhone(EditText et, Context ctx) {
		String mobilePhone = et.getText().toString();
		if (mobilePhone.length() == 0) {
			Toast.makeText(ctx, ctx.getString(R.string.checkInfNullMobileNumber) , Toast.LENGTH_SHORT).show();
			return null;
		} else if (mobilePhone.charAt(0) != '1' || mobilePhone.length() != 11) {
			Toast.makeText(ctx, ctx.getString(R.string.checkInfWrongMobileNumber), Toast.LENGTH_SHORT).show();
			return null;
		}
		return mobilePhone;
	}
	
	public static String checkVerificationCode(EditText verTxt, Context ctx) {
		String vf = verTxt.getText().toString();
		if (vf.length() == 0) {
			Toast.makeText(ctx, ctx.getString(R.string.checkInfNullVerification), Toast.LENGTH_SHORT).show();
			return null;
		} else if (vf.length() != 4 || !ACCheck.isAllNumber(vf)) {
			Toast.makeText(ctx, ctx.getString(R.string.checkInfErrorVerification), Toast.LENGTH_SHORT).show();
			return null;
		}
		return vf;
	}
	
	public static String checkEmail(EditText emailTxt, Context ctx) {
		final String email = emailTxt.getText().toString();
		// TextView.length() gives the same count as email.length(), so an empty field gets the
		// null-email message before the regex runs.
		if (emailTxt.length() == 0) {
			Toast.makeText(ctx, ctx.getString(R.string.checkInfNullEmail), Toast.LENGTH_SHORT).show();
			return null;
		} else if (!ACCheck.isEmail(email)) {
        	Toast.makeText(ctx, ctx.getString(R.string.checkInfErrorEmail), Toast.LENGTH_SHORT).show();
        	return null;
        }
		return email;
	}
	
    private static boolean isAllNumber(String inputString) {  
        // "[0-9]*" also matches the empty string, so every caller rejects empty input before
        // calling this.
        Pattern p = Pattern.compile("[0-9]*");  
        Matcher m = p.matcher(inputString);  
        return m.matches();  
    }
    
    private static boolean isEmail(String inputString) {
    	Pattern p = Pattern.compile(EMAIL_PATTERN);  
        Matcher m = p.matcher(inputString);  
        return m.matches();  
    }
    
    private static boolean isIP(String inputString) {
    	Pattern p = Pattern.compile(IP_PATTERN);  
        Matcher m = p.matcher(inputString);  
        return m.matches();  
    }
    
    private static boolean isIndoorAddress(String inputString) {
    	Pattern p = Pattern.compile(INDOOR_ADDRESS_PATTERN);  
        Matcher m = p.matcher(inputString);  
        return m.matches();  
    }
    
    public static String checkIP(EditText ipTxt, Context ctx) {
    	final String ip = ipTxt.getText().toString();
		if (ipTxt.length() == 0) {
			Toast.makeText(ctx, ctx.getString(R.string.checkInfNullIP), Toast.LENGTH_SHORT).show();
			return null;
		} else if (!ACCheck.isIP(ip)) {
        	Toast.makeText(ctx, ctx.getString(R.string.checkInfErrorIP), Toast.LENGTH_SHORT).show();
        	return null;
        }
		return ip;
    }
    
    /**
     * The order is: first field empty, first field length outside 6 to 12, second field empty,
     * fields differ, then a space. A mismatch is reported before a space, and a 13-character entry
     * is rejected before the second field is read.
     */
    public static String checkPassword(EditText psblTxt, EditText spTxt, Context ctx) {
    	final String pswone = psblTxt.getText().toString();
    	if (pswone.length() == 0) {
			Toast.makeText(ctx, R.string.checkInfNullPassword, Toast.LENGTH_SHORT).show();
			return null;
    	}
    	if (pswone.length() < 6 || pswone.length() > 12) {
    		Toast.makeText(ctx, R.string.checkInfPasswordLength, Toast.LENGTH_SHORT).show();
    		return null;
    	}
		String pswtwo = spTxt.getText().toString();
		if (pswtwo.length() == 0) {
			Toast.makeText(ctx, R.string.checkInfNullSecondPassword, Toast.LENGTH_SHORT).show();
			return null;
		} else if (!pswone.equals(pswtwo)) {
			Toast.makeText(ctx, R.string.checkInfPasswordDifferent, Toast.LENGTH_SHORT).show();
			return null;
		}
		if (pswone.contains(" ")) {
			Toast.makeText(ctx, R.string.checkInfPasswordHaveSpace, Toast.LENGTH_SHORT).show();
			return null;
		}
		return pswone;
    }
    
    public static String checkEmpty(EditText et, Activity activity, int infoId) {
    	final String str = et.getText().toString();
    	if (str.length() == 0) {
    		// An infoId of 0 suppresses the Toast, but the method still returns null.
    		if (infoId != 0)
    		Toast.makeText(activity, infoId, Toast.LENGTH_SHORT).show();
    		return null;
    	}
    	return str;
    }
    
    public static String checkOldPassword(EditText et, Context ctx) {
    	final String psw = et.getText().toString();
		if (psw.length() == 0) {
			Toast.makeText(ctx, R.string.oldPasswordEmptyInf, Toast.LENGTH_SHORT).show();
			return null;
		} else if (!psw.equals(PreferenceManager.getPassword(ctx))) {
			Toast.makeText(ctx, R.string.oldPasswordErrorInf, Toast.LENGTH_SHORT).show();
			return null;
		}
		return psw;
    }
    
    /**
     * Returns true for CJK ideograph blocks, and also for general punctuation, CJK symbols and
     * half/fullwidth forms, so a fullwidth comma counts too.
     */
    private static final boolean isChinese(char c) {
        UnicodeBlock ub = UnicodeBlock.of(c);
        if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.GENERAL_PUNCTUATION || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        }
        return false;
    }

    public static String checkLength(EditText textField, Context ctx, int limit, int nullErrorId, int exceedErrorId) {
    	String txt = textField.getText().toString();
    	if (txt.length() == 0) {
    		Toast.makeText(ctx, nullErrorId, Toast.LENGTH_SHORT).show();
    		return null;
    	}
    	char[] arr = txt.toCharArray();
    	// CJK characters count as two
    	int count = 0;
    	// Example: "ab中" counts 1 + 1 + 2 = 4, so a limit of 3 rejects it.
    	for (char c : arr) {
    		if (isChinese(c)) {
    			count += 2;
    		} else {
    			count += 1;
    		}
    	}
    	// A count exactly equal to limit is accepted.
    	if (count > limit) {
    		Toast.makeText(ctx, exceedErrorId, Toast.LENGTH_SHORT).show();
    		return null;
    	}
    	return txt;
    }
    
    public static String checkIndoorAddress(EditText addressTextField, InputActivity ctx) {
    	String address = addressTextField.getText().toString();
    	// There is no separate empty check: an empty field fails the ten-digit pattern and gets
    	// the same literal message.
    	if (!ACCheck.isIndoorAddress(address)) {
    		Toast.makeText(ctx, "室内机地址必须为10位数字", Toast.LENGTH_SHORT).show();
			return null;
    	}
    	return address;
    	
    }
    
}
