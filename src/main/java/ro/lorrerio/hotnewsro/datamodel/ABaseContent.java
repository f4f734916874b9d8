/*
 * Shared base for feed content items, holding a title, a content body and a publication date kept
 * both as a parsed Date and as a cleaned source string. setDate turns a scraped Romanian or
 * ISO-like date string into a Date: it strips weekday names and offsets, replaces month names with
 * numbers and tries each format in IArticleConstants.DATE_FORMATS. The getters render the date
 * through shared formatters. Every use of those formatters and parse formats is synchronized on
 * the DATE_FORMATS object, since SimpleDateFormat instances are not thread-safe.
 */
package ro.lorrerio.hotnewsro.datamodel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class ABaseContent {
    protected String title;
    protected String content;

    /**
     * Parsed publication date; null until setDate or setRawDate runs, and the formatting getters
     * then substitute the current time.
     */
    protected Date date;

    /**
     * Unformatted date string
     */
    protected String strDate;

    public String getDate() {
        synchronized (IArticleConstants.DATE_FORMATS) {
            // A null date is formatted as the current moment, so undated items still get a date
            // string.
            return IArticleConstants.FORMATTER.format(date != null ? date : new Date());
        }
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    public String getBriefDate() {
        synchronized (IArticleConstants.DATE_FORMATS) {
            return IArticleConstants.BRIEF_FORMATTER.format(date != null ? date : new Date());
        }
    }

    public String getShortDate() {
        synchronized (IArticleConstants.DATE_FORMATS) {
            return IArticleConstants.SHORT_FORMATTER.format(date != null ? date : new Date());
        }
    }

    public Date getRawDate() {
        return date;
    }

    public void setRawDate(Date date) {
        this.date = date;
    }

    /**
     * Text for SQLite storage; a missing date is stored as the current time, not as null.
     */
    public String getSQLiteDate() {
        synchronized (IArticleConstants.DATE_FORMATS) {
            return IArticleConstants.SQLITE_FORMATTER.format(date != null ? date : new Date());
        }
    }

    /**
     * Weekday prefixes are removed before the trim and the month replacement, so "Luni, 5 ianuarie
     * 2015, 10:30" becomes "5 01 2015, 10:30".
     */
    public void setDate(String date) {
        date = date.replace("Luni,","");
        date = date.replace("Mar\u0163i,","");
        date = date.replace("Miercuri,","");
        date = date.replace("Joi,","");
        date = date.replace("Vineri,","");
        date = date.replace("S\u00e2mb\u0103t\u0103,","");
        date = date.replace("Duminic\u0103,","");
        date = date.trim();

        // Romanian month names to numbers
        date = date.replace("ianuarie","01");
        date = date.replace("februarie","02");
        date = date.replace("martie","03");
        date = date.replace("aprilie","04");
        date = date.replace("mai","05");
        date = date.replace("iunie","06");
        date = date.replace("iulie","07");
        date = date.replace("august","08");
        date = date.replace("septembrie","09");
        date = date.replace("octombrie","10");
        date = date.replace("noiembrie","11");
        date = date.replace("decembrie","12");

        // strDate keeps the text after month conversion but before quote and offset removal, so it
        // can still carry a timezone suffix or the ISO T separator.
        strDate = date;

        if (date != null) {
            date = date.replace("\"", "");
            // Only these two offsets are stripped, and parsing then ignores the zone. The T
            // replacements match T plus the first hour digit, turning "2015-01-05T10:30:00+01:00"
            // into "2015-01-05 10:30:00".
            date = date.replace("+01:00", "");
            date = date.replace("+0300", "");
            date = date.replace("T0", " 0");
            date = date.replace("T1", " 1");
            date = date.replace("T2", " 2");
            date = date.trim();

            Date naive = null;
            // Formats are tried in collection order and the first that parses wins; a format that
            // throws simply passes to the next one.
            for (SimpleDateFormat formatString : IArticleConstants.DATE_FORMATS) {
                try {
                    synchronized (IArticleConstants.DATE_FORMATS) {
                        naive = formatString.parse(date);
                    }
                    break;
                } catch (ParseException e) {
                    continue;
                }
            }
            // Try again with lowercase
            if (naive == null) {
                date = date.toLowerCase();
                for (SimpleDateFormat formatString : IArticleConstants.DATE_FORMATS) {
                    try {
                        synchronized (IArticleConstants.DATE_FORMATS) {
                            naive = formatString.parse(date);
                        }
                        break;
                    } catch (ParseException e) {
                        continue;
                    }
                }
            }

            // When no format matches, the item is dated now rather than left null, so display and
            // sorting treat it as current.
            if (naive == null) {
                naive = new Date();
            }

            this.date = naive;

        }
        else {
            this.date = new Date();
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only &quot; is unescaped here; Article overrides this setter with more entity replacements
     * and a fallback for null.
     */
    public void setTitle(String title) {
        this.title = title.replace("&quot;","'");
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
