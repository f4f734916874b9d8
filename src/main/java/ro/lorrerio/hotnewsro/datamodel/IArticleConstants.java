/*
 * Collects the map keys used for article fields, the shared date formatters and the text markers
 * for special titles. Fields in an interface are implicitly public, static and final, so each
 * formatter is one instance shared by every user.
 */
package ro.lorrerio.hotnewsro.datamodel;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * SimpleDateFormat is not thread-safe; every use of these shared instances holds the lock on
 * DATE_FORMATS, so that one thread at a time uses them.
 */
public interface IArticleConstants {
	
	public static final String TITLE_KEY = "title";
	
	public static final String RAWDATE_KEY = "date";
	
	/**
	 * Upper-case Z parses a numeric RFC 822 offset such as +0200, and lower-case z in FORMATTER
	 * takes a zone name such as GMT. That difference is the only one between the two patterns.
	 */
	public static final SimpleDateFormat FORMATTER1 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
	public static final SimpleDateFormat FORMATTER = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
	/**
	 * Same as FORMATTER3 except that no space follows the comma after the day name.
	 */
	public static final SimpleDateFormat REPFORMATTER = new SimpleDateFormat("EEE,dd MMM yyyy HH:mm:ss", Locale.US);
	public static final SimpleDateFormat FORMATTER2 = new SimpleDateFormat("EEE, dd MMM yyyy, HH:mm",new Locale("ro", "RO"));
	/**
	 * No zone field, so the parsed text is read in the device's default time zone.
	 */
	public static final SimpleDateFormat FORMATTER3 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
	public static final SimpleDateFormat ROFORMATTER2 = new SimpleDateFormat("EE, dd MMM yyyy HH:mm:ss Z",new Locale("ro", "RO"));
	/**
	 * SimpleDateFormat treats four or more E or M letters as the full form, so these ten-letter
	 * runs mean full Romanian day and month names.
	 */
	public static final SimpleDateFormat ROFORMATTER3 = new SimpleDateFormat("EEEEEEEEEE, dd MMMMMMMMMM yyyy, HH:mm",new Locale("ro", "RO"));
	/**
	 * Abbreviated day name but full month name, unlike ROFORMATTER.
	 */
	public static final SimpleDateFormat ROFORMATTERA = new SimpleDateFormat("EEE, dd MMMMMMMMMM yyyy, HH:mm",new Locale("ro", "RO"));
	
	/**
	 * No locale is given, so the default locale and zone apply. The pattern is the same as
	 * SQLITE_FORMATTER's.
	 */
	public static final SimpleDateFormat PROTV_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Compact all-digit form: four-digit year, two-digit month and day, an underscore, then hour
	 * and minute.
	 */
	public static final SimpleDateFormat ADV_FORMATTER = new SimpleDateFormat("yyyyMMdd_HHmm");
	
	public static final SimpleDateFormat ROFORMATTER = new SimpleDateFormat("EEE, dd MMM yyyy, HH:mm",new Locale("ro", "RO"));
	/**
	 * No year field, so a parsed value falls back to the epoch year.
	 */
	public static final SimpleDateFormat BRIEF_FORMATTER = new SimpleDateFormat("dd/MM HH:mm");
	public static final SimpleDateFormat SIMPLIFIED_FORMATTER = new SimpleDateFormat("dd MM yyyy, HH:mm");
	
	public static final SimpleDateFormat SHORT_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat SQLITE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat LIST_FORMATTER = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	
	/**
	 * Holds all sixteen formatters declared above, so locking this array guards every one of them.
	 */
	public static final SimpleDateFormat DATE_FORMATS[] = {FORMATTER,FORMATTER1,FORMATTER2,FORMATTER3,
			ROFORMATTER,ROFORMATTER2,ROFORMATTER3,ROFORMATTERA,
			SQLITE_FORMATTER, LIST_FORMATTER, BRIEF_FORMATTER, PROTV_FORMATTER, ADV_FORMATTER,SHORT_FORMATTER,SIMPLIFIED_FORMATTER,
			REPFORMATTER};
	
	
	public static final String BRIEFCONTENT_KEY = "briefcontent";
	
	public static final String FULLURL_KEY = "fullurl";
	
	public static final String COMMENTSURL_KEY = "commentsurl";
	
	public static final String MAINPHOTO_KEY = "mainPhoto";
	
	public static final String URL_KEY = "url";
	
	public static final String LIVE_TITLE1 = "LIVE";
	
	public static final String LIVE_TITLE2 = "Se actualizeaza";
	
	public static final String AUDIO_TITLE = "AUDIO";
	
	/**
	 * Same text as JOKE_TITLE2.
	 */
	public static final String JOKE_TITLE = "Bancul Zilei";

	public static final String JOKE_TITLE2 = "Bancul Zilei";
	
	public static final String EXTERNAL_SMARTWOMAN = "smartwoman";
	
}
