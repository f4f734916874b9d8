/*
 * Holds the settings of one feed: short and long name, URL, category, an int type, default
 * visibility and a scrape flag. Each of the four constructors passes its values to init. The
 * shorter forms use the name as the long name and 12 as the type, and the forms without a scrape
 * argument set it to true. Only scrape can change after construction, through setScrape.
 */
package ro.lorrerio.hotnewsro.datamodel;

public class Feed {

	private String name;
	private String longName;
	private int type;
	private String url;
	private boolean defaultDisplay;
	private String categ;
	private boolean scrape;
	
	/**
	 * Single place where the fields are set, so every constructor keeps the same defaults.
	 */
	private void init (String name, String url, String longName, 
					   String categ, int type, boolean defaultDisplay, boolean scrape) {	
		this.name = name;
		this.longName = longName;
		this.type = type;
		this.url = url;
		this.defaultDisplay = defaultDisplay;
		this.categ = categ;
		this.scrape = scrape;
	}
	
	public Feed (String name, String url, String longName, 
				 String categ, int type, boolean defaultDisplay) {
		
		init(name,url,longName,categ,type,defaultDisplay,true);		
	}
	
	public Feed (String name, String url, String longName, 
				 String categ, int type, boolean defaultDisplay, boolean scrape) {
		
		init(name,url,longName,categ,type,defaultDisplay, scrape);		
	}
	
	
	/**
	 * With no long name given, getLongName returns the short name; the type is fixed to 12.
	 */
	public Feed (String name, String url, String categ, boolean defaultDisplay) {
		init(name,url,name,categ,12,defaultDisplay, true);
	}
	
	public Feed (String name, String url, String categ, boolean defaultDisplay, boolean scrape) {
		init(name,url,name,categ,12,defaultDisplay, scrape);
	}
	
	public String getName() {
		return name;
	}
	
	public String getLongName() {
		return longName;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public boolean isScrape() {
		return scrape;
	}

	public void setScrape(boolean scrape) {
		this.scrape = scrape;
	}

	public boolean isDefaultDisplay() {
		return defaultDisplay;
	}

	public String getCateg() {
		return categ;
	}
	
	
}
