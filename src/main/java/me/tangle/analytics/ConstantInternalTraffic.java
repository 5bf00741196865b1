/*
 * Holds the Facebook user ids, written as decimal strings, that
 * AnalyticsManager.filterInternalTraffic treats as internal traffic and turns analytics off for.
 */
package me.tangle.analytics;

public class ConstantInternalTraffic
{
	private static final String TAG = AnalyticsConstant.class.getSimpleName();
	
	//FB IDS
	public static final String DIEGO = "1000000001";
	/**
	 * Values are compared with equals, so each one must be written exactly as the id the Facebook
	 * user object returns, with no spaces or padding.
	 */
	public static final String GIANLUCA = "1000000002";
	public static final String LORENZO = "1000000003";
	
	
	public static final String MAURO = "1000000004";
	public static final String ANGELA = "1000000005";
	public static final String SHONA = "1000000006";
	public static final String KAT = "1000000007";
	public static final String CARLETTO = "1000000008";
	public static final String PAMELA = "1000000009";
	
	/**
	 * Every constant here must also be added to the list in filterInternalTraffic; a constant
	 * declared but not added there has no effect.
	 */
	public static final String JAMIE = "1000000010";
	public static final String MORVEN = "1000000011";
	public static final String ALUN = "1000000012";
	public static final String NIALL = "1000000013";
	public static final String AMY = "1000000014";
	public static final String PHIL = "1000000015";
	public static final String ANNA = "1000000016";
	public static final String JOHN = "1000000017";
	public static final String SAM = "1000000018";
	public static final String FRAN = "1000000019";
	public static final String RORY = "1000000020"; 
	
	public static final String CALVIN = "1000000021";
	public static final String MICHELE = "1000000022";
	public static final String VIVIAN = "1000000023";
	public static final String ANDY = "1000000024";
	public static final String MARTIN = "1000000025";
}
