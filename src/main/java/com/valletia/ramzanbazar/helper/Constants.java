/*
 * Collects app-wide fixed values: a folder path fragment, intent-extra keys and values, picture
 * request codes, class codes, a list of commodity ids and two type labels, plus one mutable path
 * field.
 */
package com.valletia.ramzanbazar.helper;

import java.util.ArrayList;
import java.util.Arrays;

public class Constants {

	/**
	 * The only non-final field here; it stays null until other code assigns it.
	 */
	public static String pathEvent = null;

	public static final String pathName = "/RamzanBazar/";

	/** The price-control server's address, read once; the system property ramzanbazar.server overrides it. */
	public static final String SERVER_ADDRESS = System.getProperty("ramzanbazar.server", "http://203.0.113.10");

	public static final String IC_SYNC_APP = "SYNC_APP";
	public static final String IV_SYNC_APP_FALSE = "false";

	/**
	 * The two request codes differ, so a result handler can tell a new photo from a gallery pick.
	 */
	public static final int RC_MULTIPLE_PICTURES_NEW_IMAGE = 1;
	public static final int RC_MULTIPLE_PICTURES_PICK_FROM_GALLERY = 2;

	public static final String IC_CLASS_CODE = "CLASS_CODE";

	public static final int CC_HOMEPAGE = 0;
	public static final int CC_SUBSIDIZED = 1;
	public static final int CC_NONSUBSIDIZED = 2;
	public static final int CC_UTILITY_STORE = 3;
	public static final int CC_SELLING_QUANTITY = 4;
	public static final int CC_UNSENT_ACTIVTY = 5;

	/**
	 * final fixes only the reference; any caller can still add to or remove from the list.
	 */
	public static final ArrayList<String> LIST_COMMODITIES_NONSUBSIDIZED = new ArrayList<String>(
			Arrays.asList("2", "13", "12", "11"));

	public static final String AT_NONSUBSIDIZED = "NonSubsidize";
	public static final String AT_SUBSIDIZED = "Subsidize";
}
