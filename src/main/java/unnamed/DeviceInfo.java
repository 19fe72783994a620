package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Each value is looked up under several property names in order, and the first one present is
 * used.
 */
public final class DeviceInfo {

	private static final String[] cellIdKeys = { "Cell-ID", "CellID", "phone.cid",
			"cid",
			"com.nokia.mid.cellid", "com.sonyericsson.net.cellid",
			"com.samsung.cellid", "com.siemens.cellid" };

	private static final String[] lacKeys = { "phone.lac", "com.nokia.mid.cellid",
			"com.sonyericsson.net.lac", "LocAreaCode", "com.samsung.cellid",
			"com.siemens.cellid", "cid" };

	private static final String[] mccKeys = { "phone.mcc",
			"com.sonyericsson.net.mcc", "mcc" };

	private static final String[] mncKeys = { "phone.mnc",
			"com.sonyericsson.net.mnc", "mnc" };

	private static final String[] imeiKeys = { "com.imei", "phone.imei",
			"com.nokia.IMEI",
			"com.nokia.mid.imei", "com.sonyericsson.imei", "IMEI",
			"com.motorola.IMEI", "com.samsung.imei", "com.siemens.imei",
			"imei" };

	private static final String[] imsiKeys = { "IMSI", "imsi", "phone.imsi",
			"com.nokia.mid.mobinfo.IMSI",
			"com.nokia.mid.imsi", "com.sonyericsson.imsi", "com.samsung.imsi",
			"com.siemens.imsi" };

	/**
	 * Tries to detect the platform.
	 *
	 * @return the platform type, 0 if unknown
	 */
	public static int detectPlatform(Canvas canvas) {
		// A null platform string makes indexOf throw. The catch absorbs it and detection falls
		// through to the class probes.
		String s = getPlatform();
		try {
			if (s.indexOf("Nokia") != -1) {
				return 1;
			}
			if (s.indexOf("SonyE") != -1) {
				return 2;
			}
			if (s.indexOf("intent JTE") != -1) {
				return 5;
			}
			if (s.startsWith("RIM")) {
				return 8;
			}
		} catch (Throwable th) {
		}
		// detect Samsung
		try {
			Class.forName("com.samsung.util.Vibration");
			return 6;
		} catch (Throwable th) {
		}
		// detect Motorola
		try {
			Class.forName("com.motorola.multimedia.Vibrator");
			return 3;
		} catch (Throwable th) {
		}
		try {
			Class.forName("com.motorola.graphics.j3d.Effect3D");
			return 3;
		} catch (Throwable th) {
		}
		try {
			Class.forName("com.motorola.multimedia.Lighting");
			return 3;
		} catch (Throwable th) {
		}
		try {
			Class.forName("com.motorola.multimedia.FunLight");
			return 3;
		} catch (Throwable th) {
		}
		try {
			Class.forName("com.motorola.phonebook.PhoneBookRecord");
			return 3;
		} catch (Throwable th) {
		}
		// detect Siemens:
		try {
			Class.forName("com.siemens.mp.io.File");
			return 4;
		} catch (Throwable th) {
		}
		// detect LG
		try {
			Class.forName("mmpp.media.MediaPlayer");
			return 7;
		} catch (Throwable th) {
		}
		try {
			Class.forName("mmpp.phone.Phone");
			return 7;
		} catch (Throwable th) {
		}
		try {
			Class.forName("mmpp.lang.MathFP");
			return 7;
		} catch (Throwable th) {
		}
		try {
			Class.forName("mmpp.media.BackLight");
			return 7;
		} catch (Throwable th) {
		}
		// no known platform detected: on a "j2me" platform, check whether
		// key code -3 maps to the LEFT game action (2)
		try {
			// Runs only when the platform string is exactly "j2me". A throwing getGameAction is
			// read as type 3.
			if ("j2me".equals(s)) {
				if (canvas.getGameAction(-3) == Canvas.LEFT) {
					return 0; // This is Unknown
				} else {
					return 3;
				}
			}
		} catch (Throwable th) {
			return 3;
		}
		return 0;
	}

	/**
	 * Maps the codes from detectPlatform to display names. Any other code gives "Unknown".
	 */
	public static String platformName(int type) {
		switch (type) {
		case 1:
			return "Nokia";
		case 2:
			return "Sony Ericsson";
		case 3:
			return "Motorola";
		case 4:
			return "Siemens";
		case 5:
			return "QTEK";
		case 6:
			return "Samsung";
		case 7:
			return "LG";
		case 8:
			return "BlackBerry";
		default:
			return "Unknown";
		}
	}

	/**
	 * Gets the device's IMEI code.
	 *
	 * @return the device's IMEI code, or an empty string if not available.
	 */
	public static String getImei() {
		return firstNonEmptyProperty(imeiKeys);
	}

	/**
	 * Gets the device's IMSI code.
	 *
	 * @return the device's IMSI code, or an empty string if not available.
	 */
	public static String getImsi() {
		return firstNonEmptyProperty(imsiKeys);
	}

	/**
	 * Gets the device's MCC code.
	 *
	 * @return the device's MCC code, or an empty string if not available.
	 */
	public static String getMcc() {
		String s = firstNonEmptyProperty(mccKeys);
		try {
			if (isMissing(s)) {
				// Falls back to the first three IMSI characters. An IMSI shorter than three makes
				// substring throw, and s keeps the property value.
				s = getImsi().equals("") ? "" : getImsi().substring(0, 3);
			}
		}
		catch (Exception ex) {
		}
		if (s == null) {
			s = "";
		}
		return s;
	}

	/**
	 * Gets the device's MNC code.
	 *
	 * @return the device's MNC code, or an empty string if not available.
	 */
	public static String getMnc() {
		String s = firstNonEmptyProperty(mncKeys);
		try {
			if (isMissing(s)) {
				// Uses IMSI characters 4 and 5. "123456789012345" gives MCC "123" and MNC "45".
				s = getImsi().equals("") ? "" : getImsi().substring(3, 5);
			}
		} catch (Exception ex) {
		}
		if (s == null) {
			s = "";
		}
		return s;
	}

	/**
	 * Gets the device's platform version.
	 *
	 * @return the device's platform version, or null if not available.
	 */
	public static String getPlatform() {
		return System.getProperty("microedition.platform");
	}

	/**
	 * Fetches the first non-empty property value for the given keys.
	 *
	 * @param keys an array of property names
	 * @return the first non-empty value, otherwise the last value read, or an
	 * empty string if that is null.
	 */
	private static String firstNonEmptyProperty(String[] keys) {
		// If every key is missing, the last lookup is returned, which may be the text "null". A
		// null result becomes "".
		String s = "";
		try {
			for (int i = 0; i < keys.length; i++) {
				if (!isMissing(s = System.getProperty(keys[i]))) {
					break;
				}
			}
		}
		catch (Exception ex) {
		}
		if (s == null) {
			s = "";
		}
		return s;
	}

	private static boolean isMissing(String s) {
		// The literal text "null" counts as missing, as do null and "".
		return s == null || s.equals("null") || s.equals("");
	}
}
