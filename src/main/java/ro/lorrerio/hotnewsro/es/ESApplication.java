/*
 * Configures one edition of the app by subclassing the shared application class and answering each
 * of its provider interfaces with fixed values. Those values are tracking and ad identifiers, a
 * character set name, two boolean feature flags and a catalogue of RSS feeds. Every getter except
 * getFeedList returns a literal and touches no state. getFeedList fills the inherited mFeedList
 * field on its first call and returns that same map on later calls, so the catalogue is built at
 * most once while the field stays non-null. Feeds carry a category string and keep the order in
 * which they are inserted.
 */
package ro.lorrerio.hotnewsro.es;

import java.util.HashMap;
import java.util.LinkedHashMap;

import ro.lorrerio.hotnewsro.HRApplication;
import ro.lorrerio.hotnewsro.IAdmob;
import ro.lorrerio.hotnewsro.IAmazon;
import ro.lorrerio.hotnewsro.IAnalytics;
import ro.lorrerio.hotnewsro.ICharset;
import ro.lorrerio.hotnewsro.ICrittercism;
import ro.lorrerio.hotnewsro.IInviteable;
import ro.lorrerio.hotnewsro.IMainFeed;
import ro.lorrerio.hotnewsro.datamodel.Feed;

/**
 * Each implemented interface is answered by one or two getters below. The class declares no fields
 * of its own, and its only state is mFeedList, inherited from HRApplication.
 */
public class ESApplication extends HRApplication implements IMainFeed, IAdmob,
        ICrittercism, ICharset, IAnalytics, IAmazon, IInviteable {

    /**
     * Returns a literal, so callers get the same string on every call; nothing here reads it from
     * resources, preferences or the network.
     */
    @Override
    public String getAnalyticsCode() {
        return "YOUR_ANALYTICS_TRACKING_ID";
    }

     /**
      * Returns a literal identifier, unchanged, for the ICrittercism integration; no state or
      * input affects it.
      */
     @Override
    public String getCritterCode() {
        return "YOUR_CRITTERCISM_APP_ID";
    }

    /**
     * Supplies the banner unit identifier. getAdmobInterstitialId below supplies a separate
     * literal, so the two ad formats can be changed independently.
     */
    @Override
    public String getAdmobId() {
        return "YOUR_ADMOB_BANNER_UNIT_ID";
    }

    @Override
    public String getAdmobInterstitialId() {
        return "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    }

    /**
     * Fixed to "UTF-8", a charset name every Java runtime is required to support, so a lookup of
     * this name through java.nio.charset.Charset cannot fail for lack of support.
     */
    @Override
    public String getCharset() {
        return "UTF-8";
    }

    /**
     * Returns a literal key and does no runtime or per-build selection.
     */
    @Override
    public String getAmazonCode() {
        return "YOUR_AMAZON_APP_KEY";
    }

    /**
     * Always returns true; no setting, device check or remote flag can switch it off in this
     * class.
     */
    @Override
    public boolean allowsFacebook() {
        return true;
    }

	/**
	 * Builds the feed catalogue lazily. The declared return type is HashMap, but the object is a
	 * LinkedHashMap, which is a HashMap subclass, so a caller iterating the result sees entries in
	 * the order they are put below. The null check is the only guard: once the map is set, later
	 * calls skip the whole block and return the same instance. Any entry a caller adds or removes
	 * therefore persists for later callers.
	 */
	@Override
	public HashMap<String, Feed> getFeedList() {
		
		// A null field means the catalogue has not been built in this instance. Anything that sets
		// mFeedList back to null causes a full rebuild, with every entry recreated, on the next
		// call.
		if (mFeedList==null)
		{
			// LinkedHashMap preserves insertion order, so the order of the put statements below is
			// the iteration order. For example, the first key put here is the first one an
			// iterator returns, and the last put in the block is the last one returned.
			mFeedList = new LinkedHashMap<String, Feed>();

            // In every entry, the map key is identical to the Feed's first argument, the feed
            // name. The remaining arguments are the RSS URL, a category string and a boolean. The
            // boolean is true only for some entries in the "Noticias" and "Deportes" categories;
            // every entry from the "Economía" section onward passes false.
            mFeedList.put("El Pais", new Feed("El Pais", 
            		"http://ep00.epimg.net/rss/elpais/portada.xml", 
            		"Noticias",
            		true));

            // Keys must stay unique. A put with a key already present replaces that Feed but keeps
            // the entry's original position, so the catalogue would silently lose one entry and
            // raise no error.
            mFeedList.put("El Pais Internacional", new Feed("El Pais Internacional",
                    "http://ep00.epimg.net/rss/internacional/portada.xml",
                    "Noticias",
                    false));

            mFeedList.put("El Pais Sociedad", new Feed("El Pais Sociedad",
                    "http://ep00.epimg.net/rss/sociedad/portada.xml",
                    "Noticias",
                    false
            ));
            // Entries of one category appear in consecutive puts, so iterating the map yields each
            // category's feeds as one contiguous run.
            mFeedList.put("El Mundo", new Feed("El Mundo", 
            		"http://estaticos.elmundo.es/elmundo/rss/portada.xml",
            		"Noticias",
            		true));

            mFeedList.put("20Minutos", new Feed("20Minutos", 
            		"http://www.20minutos.es/rss/",
            		"Noticias",
            		true));

            mFeedList.put("ABC", new Feed("ABC",
                    "http://www.abc.es/rss/feeds/abcPortada.xml",
                    "Noticias",
                    true));

            mFeedList.put("La Vanguardia", new Feed("La Vanguardia",
                    "http://feeds.feedburner.com/lavanguardia/alminuto",
                    "Noticias",
                    true));

            mFeedList.put("Europa Press", new Feed("Europa Press",
                    "http://www.europapress.es/rss/rss.aspx",
                    "Noticias",
                    true));

            mFeedList.put("Libertad Digital", new Feed("Libertad Digital",
                    "http://feeds2.feedburner.com/libertaddigital/portada",
                    "Noticias",
                    true));

            mFeedList.put("El Confidencial", new Feed("El Confidencial",
                    "http://rss.elconfidencial.com/espana/",
                    "Noticias",
                    true));

            mFeedList.put("El Confidencial Mundo", new Feed("El Confidencial Mundo",
                    "http://rss.elconfidencial.com/mundo/",
                    "Noticias",
                    false
            ));

            mFeedList.put("El Confidencial Sociedad", new Feed("El Confidencial Sociedad",
                    "http://rss.elconfidencial.com/sociedad/",
                    "Noticias",
                    false
            ));

            // The key contains a non-ASCII character. Because the key and the name are written
            // identically, any code that looks a feed up by its name must use exactly this
            // spelling, accent included.
            mFeedList.put("Cinco Días", new Feed("Cinco Días",
                    "http://cincodias.com/rss/tags/ultimas_noticias.xml",
                    "Noticias", true));

            mFeedList.put("La Razón", new Feed("La Razón",
                    "http://www.larazon.es/RSS-portlet/feed/la-razon/portada",
                    "Noticias",
                    true));

            mFeedList.put("Diario Informacion - Sociedad", new Feed("Diario Informacion - Sociedad",
                    "http://www.diarioinformacion.com/elementosInt/rss/33",
                    "Noticias",
                    true
            ));

            mFeedList.put("elPeriódico.com", new Feed("elPeriódico.com",
                    "http://www.elperiodico.com/es/rss/rss_portada.xml",
                    "Noticias",
                    true));

            // The "Deportes" section starts here. Like "Noticias", it mixes true and false in the
            // fourth argument; for example, one entry a few lines below passes false between
            // neighbours that pass true.
            mFeedList.put("Marca.com", new Feed("Marca.com",
                    "http://estaticos.marca.com/rss/portada.xml",
                    "Deportes",
                    true
            ));

            mFeedList.put("Superdeporte", new Feed("Superdeporte",
                    "http://www.superdeporte.es/elementosInt/rss/1",
                    "Deportes",
                    true
            ));

            mFeedList.put("AS", new Feed("AS",
                    "http://as.com/rss/diarioas/portada.xml",
                    "Deportes",
                    true
            ));

            mFeedList.put("AS Fútbol", new Feed("AS Fútbol",
                    "http://futbol.as.com/rss/futbol/portada.xml",
                    "Deportes",
                    false
            ));

            mFeedList.put("Sport.es", new Feed("Sport.es",
                    "http://www.sport.es/es/rss/last_news/rss.xml",
                    "Deportes",
                    true));

            mFeedList.put("El Pais Deportes",
                    new Feed("El Pais Deportes",
                    "http://ep00.epimg.net/rss/deportes/portada.xml",
                    "Deportes",
                    true));

            mFeedList.put("El Mundo Deportes",
                    new Feed("El Mundo Deportes",
                    "http://estaticos.elmundo.es/elmundodeporte/rss/portada.xml",
                    "Deportes",
                    true));

            mFeedList.put("20Minutos Deportes",
                    new Feed("20Minutos Deportes",
                    "http://www.20minutos.es/rss/deportes/",
                    "Deportes",
                    true));

            mFeedList.put("ABC Deportes", new Feed("ABC Deportes",
                    "http://www.abc.es/rss/feeds/abc_Deportes.xml",
                    "Deportes",
                    true));

            mFeedList.put("La Vanguardia Deportes", new Feed("La Vanguardia Deportes",
                    "http://feeds.feedburner.com/lavanguardia/deportes",
                    "Deportes",
                    true));

            mFeedList.put("Europa Press Deportes", new Feed("Europa Press Deportes",
                    "http://www.europapress.es/rss/rss.aspx?ch=67",
                    "Deportes",
                    true));

            mFeedList.put("El Confidencial Deportes", new Feed("El Confidencial Deportes",
                    "http://rss.elconfidencial.com/deportes/",
                    "Deportes",
                    true));

            mFeedList.put("La Razón Deportes", new Feed("La Razón Deportes",
                    "http://www.larazon.es/RSS-portlet/feed/la-razon/deportes",
                    "Deportes",
                    true));

            // The "Economía" section starts here, and from this point every Feed passes false as
            // its fourth argument, down to the last entry.
            mFeedList.put("El Mundo Economía", new Feed("El Mundo Economía",
                    "http://estaticos.elmundo.es/elmundo/rss/economia.xml",
                    "Economía",
                    false));

            mFeedList.put("El Mundo Su Vivienda", new Feed("El Mundo Su Vivienda",
                    "http://estaticos.elmundo.es/elmundo/rss/suvivienda.xml",
                    "Economía",
                    false
            ));

            mFeedList.put("20Minutos Economía", new Feed("20Minutos Economía",
                    "http://www.20minutos.es/rss/economia/",
                    "Economía",
                    false));

            mFeedList.put("ABC Economía", new Feed("ABC Economía",
                    "http://www.abc.es/rss/feeds/abc_EconomiaEconomia.xml",
                    "Economía",
                    false));

            mFeedList.put("La Vanguardia Economía", new Feed("La Vanguardia Economía",
                    "http://feeds.feedburner.com/lavanguardia/economia",
                    "Economía",
                    false
            ));

            mFeedList.put("Europa Press Economía", new Feed("Europa Press Economía",
                    "http://www.europapress.es/rss/rss.aspx?ch=136",
                    "Economía",
                    false
            ));

            mFeedList.put("Cinco Días Economía", new Feed("Cinco Días Economía",
                    "http://cincodias.com/rss/cincodias/economia.xml",
                    "Economía",
                    false));

            mFeedList.put("Diario Informacion - Economía", new Feed("Diario Informacion - Economía",
                    "http://www.diarioinformacion.com/elementosInt/rss/33",
                    "Economía",
                    false
            ));

            // The category string is written "Tecnologia" without an accent, and every technology
            // entry repeats it exactly, including the one whose name spells "Tecnología". Changing
            // the spelling in a single entry would give that entry a category string that differs
            // from the rest of its section.
            mFeedList.put("El Navegante", new Feed("El Navegante",
                    "http://estaticos.elmundo.es/elmundo/rss/navegante.xml",
                    "Tecnologia",
                    false));

            mFeedList.put("20Minutos Tecnologia", new Feed("20Minutos Tecnologia",
                    "http://www.20minutos.es/rss/tecnologia/",
                    "Tecnologia",
                    false));

            mFeedList.put("ABC Tecnologia", new Feed("ABC Tecnologia",
                    "http://www.abc.es/rss/feeds/abc_Tecnologia.xml",
                    "Tecnologia",
                    false));

            mFeedList.put("La Vanguardia Tecnologia", new Feed("La Vanguardia Tecnologia",
                    "http://feeds.feedburner.com/lavanguardia/internet",
                    "Tecnologia",
                    false));

            mFeedList.put("Europa Press Tecnologia", new Feed("Europa Press Tecnologia",
                    "http://www.europapress.es/rss/rss.aspx?ch=445",
                    "Tecnologia",
                    false));

            mFeedList.put("El Confidencial Teknautas", new Feed("El Confidencial Teknautas",
                    "http://rss.elconfidencial.com/tecnologia/",
                    "Tecnologia",
                    false));

            mFeedList.put("Cinco Días Tecnorama", new Feed("Cinco Días Tecnorama",
                    "http://cincodias.com/rss/cincodias/tecnologia.xml",
                    "Tecnologia",
                    false));

            mFeedList.put("Diario Informacion - Tecnología", new Feed("Diario Informacion - Tecnología",
                    "http://www.diarioinformacion.com/elementosInt/rss/31",
                    "Tecnologia",
                    false
            ));

            // The "Motor" section is five entries, each passing false. The keys reuse publisher
            // names seen in earlier sections with a "Motor" suffix, which keeps them distinct from
            // those earlier keys.
            mFeedList.put("Marca.com Motor", new Feed("Marca.com Motor",
                    "http://estaticos.marca.com/rss/motor.xml",
                    "Motor",
                    false
            ));

            mFeedList.put("El Mundo Motor", new Feed("El Mundo Motor",
                    "http://estaticos.elmundo.es/elmundomotor/rss/portada.xml",
                    "Motor",
                    false
            ));

            mFeedList.put("AS Motor", new Feed("AS Motor",
                    "http://motor.as.com/rss/motor/portada.xml",
                    "Motor",
                    false
            ));

            mFeedList.put("20Minutos Motor", new Feed("20Minutos Motor",
                    "http://www.20minutos.es/rss/motor/",
                    "Motor",
                    false
            ));

            mFeedList.put("Europa Press Motor", new Feed("Europa Press Motor",
                    "http://www.europapress.es/rss/rss.aspx?ch=435",
                    "Motor",
                    false
            ));

            // The category "Estilo de vida" contains spaces and is passed as-is. Every entry in
            // this section repeats the identical string, so the four stay in one category.
            mFeedList.put("Yo Dona",
                    new Feed("Yo Dona",
                    "http://estaticos.elmundo.es/yodona/rss/portada.xml",
                    "Estilo de vida",
                    false));

            mFeedList.put("20Minutos Vivienda y Hogar",
                    new Feed("20Minutos Vivienda y Hogar",
                    "http://www.20minutos.es/rss/vivienda/",
                    "Estilo de vida",
                    false));

            mFeedList.put("20Minutos Viajes", new Feed("20Minutos Viajes",
                    "http://www.20minutos.es/rss/viajes/",
                    "Estilo de vida",
                    false));

            mFeedList.put("La Vanguardia Vida", new Feed("La Vanguardia Vida",
                    "http://feeds.feedburner.com/lavanguardia/vida",
                    "Estilo de vida",
                    false));

            // The "Cultura" section repeats the pattern of publisher name plus section suffix,
            // which is what keeps these keys from colliding with the publishers' front-page
            // entries above.
            mFeedList.put("El Pais Cultura", new Feed("El Pais Cultura",
                    "http://ep00.epimg.net/rss/cultura/portada.xml",
                    "Cultura",
                    false));

            mFeedList.put("El Mundo Cultura", new Feed("El Mundo Cultura",
                    "http://estaticos.elmundo.es/elmundo/rss/cultura.xml",
                    "Cultura",
                    false));

            mFeedList.put("ABC Cultura", new Feed("ABC Cultura",
                    "http://www.abc.es/rss/feeds/abc_Cultura.xml",
                    "Cultura",
                    false));

            mFeedList.put("El Confidencial Cultura", new Feed("El Confidencial Cultura",
                    "http://rss.elconfidencial.com/cultura/",
                    "Cultura",
                    false));

            // The "Regiones" section starts here. Several publishers appear once per region, and
            // only the region suffix in the key keeps those entries apart, so two regions sharing
            // a suffix would collide under the unique-key rule.
            mFeedList.put("Diario Informaction - Alicante", new Feed("Diario Informaction - Alicante",
                    "http://www.diarioinformacion.com/elementosInt/rss/21",
                    "Regiones",
                    false));

            mFeedList.put("El Mundo Barcelona", new Feed("El Mundo Barcelona",
                    "http://estaticos.elmundo.es/elmundo/rss/barcelona.xml",
                    "Regiones",
                    false));

            mFeedList.put("El Pais Andalucia", new Feed("El Pais Andalucia",
                    "http://ep00.epimg.net/rss/ccaa/andalucia.xml",
                    "Regiones",
                    false));

            mFeedList.put("El Mundo Andalucia", new Feed("El Mundo Andalucia",
                    "http://estaticos.elmundo.es/elmundo/rss/andalucia.xml",
                    "Regiones",
                    false));

            mFeedList.put("Europa Press Andalucia", new Feed("Europa Press Andalucia",
                    "http://www.europapress.es/rss/rss.aspx?ch=279",
                    "Regiones",
                    false));

            mFeedList.put("El Pais Cataluña", new Feed("El Pais Cataluña",
                    "http://ep00.epimg.net/rss/ccaa/catalunya.xml",
                    "Regiones",
                    false));

            mFeedList.put("Europa Press Cataluña", new Feed("Europa Press Cataluña",
                    "http://www.europapress.es/rss/rss.aspx?ch=284",
                    "Regiones",
                    false));

            mFeedList.put("El Pais Valencia", new Feed("El Pais Valencia",
                    "http://ep00.epimg.net/rss/ccaa/valencia.xml",
                    "Regiones",
                    false));

            mFeedList.put("El Mundo Valencia", new Feed("El Mundo Valencia",
                    "http://estaticos.elmundo.es/elmundo/rss/valencia.xml",
                    "Regiones",
                    false));

            mFeedList.put("Europa Press Valencia", new Feed("Europa Press Valencia",
                    "http://www.europapress.es/rss/rss.aspx?ch=192",
                    "Regiones",
                    false));

            mFeedList.put("El Pais Madrid", new Feed("El Pais Madrid",
                    "http://ep00.epimg.net/rss/ccaa/madrid.xml",
                    "Regiones",
                    false));

            mFeedList.put("Europa Press Madrid", new Feed("Europa Press Madrid",
                    "http://www.europapress.es/rss/rss.aspx?ch=289",
                    "Regiones",
                    false));

            mFeedList.put("El Pais País Vasco", new Feed("El Pais País Vasco",
                    "http://ep00.epimg.net/rss/ccaa/paisvasco.xml",
                    "Regiones",
                    false));

            mFeedList.put("El Mundo País Vasco", new Feed("El Mundo País Vasco",
                    "http://estaticos.elmundo.es/elmundo/rss/paisvasco.xml",
                    "Regiones",
                    false));

            mFeedList.put("Europa Press País Vasco", new Feed("Europa Press País Vasco",
                    "http://www.europapress.es/rss/rss.aspx?ch=290",
                    "Regiones",
                    false));

            mFeedList.put("El Pais Galicia", new Feed("El Pais Galicia",
                    "http://ep00.epimg.net/rss/ccaa/galicia.xml",
                    "Regiones",
                    false));

            mFeedList.put("Europa Press Galicia", new Feed("Europa Press Galicia",
                    "http://www.europapress.es/rss/rss.aspx?ch=286",
                    "Regiones",
                    false));


            // The "Blogs" category holds the last two entries, so these are the final feeds an
            // in-order iteration returns.
            mFeedList.put("El Pais Blogs", new Feed("El Pais Blogs",
                    "http://ep01.epimg.net/rss/elpais/blogs.xml",
                    "Blogs",
                    false));

            mFeedList.put("El Confidencial Blogs", new Feed("El Confidencial Blogs",
                    "http://rss.blogs.elconfidencial.com/",
                    "Blogs",
                    false));
	    }
		// Returns the field itself, not a copy, so every caller and this object share one map. On
		// calls after the first, no new Feed objects are created.
		return mFeedList;
	}
	
	/**
	 * Always returns true; like allowsFacebook, it does not depend on any runtime state.
	 */
	@Override
	public boolean isInviteable() {
		return true;
	}		
 }
