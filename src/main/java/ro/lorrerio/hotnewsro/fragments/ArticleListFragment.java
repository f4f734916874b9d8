/*
 * Shows a feed's articles in a list, with each load running on a background task. populateArticles
 * starts an ArticleListTask, which has FeedExtractor fill the task's own list off the UI thread
 * and sends progress bundles through publishProgress to progressHandler, which is bound to the
 * progress dialog. On the UI thread the task then copies its results into mArticles. The first
 * load after a reset runs initializeDisplay, which builds the adapter over mArticles and, in
 * portrait mode, adds an AdMob banner. The initialized flag gates that setup, and both a feed
 * change and onRefresh clear it so the next completed load rebuilds the adapter.
 */
package ro.lorrerio.hotnewsro.fragments;

import android.annotation.SuppressLint;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import ro.lorrerio.hotnewsro.EditPreferences;
import ro.lorrerio.hotnewsro.IAdmob;
import ro.lorrerio.hotnewsro.IAnalyticsTracker;
import ro.lorrerio.hotnewsro.ICharset;
import ro.lorrerio.hotnewsro.OnEmptyInitializerListener;
import ro.lorrerio.hotnewsro.R;
import ro.lorrerio.hotnewsro.behaviors.base.ThemeManager;
import ro.lorrerio.hotnewsro.datamodel.AppSingleton;
import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.datamodel.CacheInfo;
import ro.lorrerio.hotnewsro.datamodel.ErrorProcessor;
import ro.lorrerio.hotnewsro.extractors.FeedExtractor;
import ro.lorrerio.hotnewsro.hygiene.IProgressListener;
import ro.lorrerio.hotnewsro.hygiene.MyProgressHandler;

/**
 * Shows overview feed list and handles swipe refresh etc. @see {@link ListFragment} 
 *
 */
@SuppressLint("ValidFragment")
public class ArticleListFragment extends ListFragment implements AdListener, SwipeRefreshLayout.OnRefreshListener {

	private AdView adView;

	private AdLayout amazonAdView;

	private ProgressDialog mProgressDialog;

	private boolean mShowImages;

	private ArticleListTask mArtTask; 

	private float mTextSize;

	private boolean mHasConn;

	private String mFeedURL;

	private int mFeedType;

	protected ArrayList<Article> mArticles = new ArrayList<Article>();

	protected Handler progressHandler;

	private boolean initialized = false;

	private boolean mScrape;	

/**
 * True once initializeDisplay has run for the current feed; cleared by a feed change or a refresh.
 */
public boolean isInitialized() {
		return initialized;
	}


	/**
	 * If the same fragment is reused for another feed, call this function to trigger a data refresh.
	 * 
	 * @param currentFeedURL
	 * @param feedType
	 * @param scrape
	 */
	public void changeCurrentFeedURLAndInitialize (String currentFeedURL, int feedType, boolean scrape){
		// No load starts here: emptying mArticles makes the next onStart call populateArticles,
		// and clearing initialized lets that load rebuild the adapter with the new scrape flag.
		mFeedURL = currentFeedURL;
		mFeedType = feedType;
		mArticles.clear();
		initialized = false;
		mScrape = scrape;
	}

	protected String getFeedUrl() {
		return mFeedURL;
	}

	public int getFeedType() {
		return mFeedType;
	}


	/**
	 * Does nothing while no feed URL is set. A new task is made on each call because an AsyncTask
	 * can execute only once; mArtTask keeps only the latest, which is the one onDetach cancels.
	 */
	public void populateArticles(boolean forceRefresh) {
		if (mFeedURL != null){
			mArtTask = new ArticleListTask();
			mArtTask.execute(forceRefresh);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loads only when a feed is set and no articles are held, so a restart that still has
		// articles does not reload; this load passes forceRefresh false.
		if ((mFeedURL!=null) && (mArticles.size()==0)){
			populateArticles(false);
			showProgressDialog ();
		}

		updateFromPrefs (); //check if modified

		enableRefreshOnWifiOnly();
	}

	/**
	 * Called after a load finishes. The adapter and ad setup run only while initialized is false,
	 * but the flag is set and the detail-pane check runs on every call.
	 */
	private void initializeDisplay() {
		if (!initialized){


			WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);		
			Display display = wm.getDefaultDisplay();		
			Point size = new Point();
			display.getSize(size); 
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// The preference is stored as a string, and Integer.valueOf throws
			// NumberFormatException on a non-numeric value; the default "0" equals
			// Configuration.ORIENTATION_UNDEFINED.
			int orientation = Integer.valueOf(prefs.getString("appOrientation", "0"));

			// && binds tighter than ||, so tablet mode means either a forced landscape preference
			// (2) or an undefined preference (0) with a screen wider than tall. A 1280x800 screen
			// with "0" gives true; the same screen with "1" (portrait) gives false.
			boolean isTabletMode = 
					((orientation==Configuration.ORIENTATION_LANDSCAPE) || (size.x>size.y) && (orientation == Configuration.ORIENTATION_UNDEFINED));


			// The adapter wraps mArticles itself, so the articles a finished load puts in that
			// list appear through it.
			ListAdapter adapter;
			if (isTabletMode)
				adapter = new ArticleArrayAdapter (this, R.layout.article_list_item_landscape, mTextSize, mShowImages, mArticles, mScrape);
			else
				adapter = new ArticleArrayAdapter (this, R.layout.article_list_item_portrait, mTextSize, mShowImages, mArticles, mScrape);
			setListAdapter(adapter);
			// mArticles already holds the load's results here, so the empty-feed toast appears
			// only when nothing was loaded.
			setUpdated();

			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			ConnectivityManager connMan = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

			
			// Ads appear only in non-tablet mode, and the adView null check keeps a later
			// initialization from adding a second banner.
			if (!isTabletMode){

				// The banner is appended after the existing children of the list view's
				// grandparent.
				ViewGroup listParent = (ViewGroup)getListView().getParent().getParent();

				{
					//AdMob:
					if ((adView==null) && (connMan.getActiveNetworkInfo()!=null) && (connMan.getActiveNetworkInfo().isConnected())){
						adView = new AdView(getActivity());
						adView.setAdSize(AdSize.SMART_BANNER);
						adView.setAdUnitId(((IAdmob)getActivity().getApplication()).getAdmobId());
						listParent.addView(adView);
						Location myGeo = null;
						// Location is optional: any failure leaves myGeo null and the request is
						// built without one.
						try {
							myGeo = AppSingleton.getInstance().getLastKnownLocation(getActivity());
						} catch (Exception e) {
						}
						AdRequest adRequest;
						if (myGeo!=null)
							adRequest = new AdRequest.Builder().setLocation(myGeo).build();
						else
							adRequest = new AdRequest.Builder().build();
						adView.loadAd(adRequest);
					}
				}

			}

		}

		initialized = true;
		enableRefreshOnWifiOnly();
		// When the layout has a detail fragment, the activity is notified. The cast throws
		// ClassCastException if the activity does not implement OnEmptyInitializerListener.
		if (getActivity().getFragmentManager().findFragmentById(R.id.fragdetail) != null)
			((OnEmptyInitializerListener)getActivity()).onEmptyInitialize();

	}


	/**
	 * Swaps in an adapter over a fresh empty list so the old rows disappear at once. It then
	 * clears initialized so that initializeDisplay, run when the forced load completes, replaces
	 * that adapter with one over mArticles. Layout here follows only the screen's shape, not the
	 * orientation preference.
	 */
	@Override
	public void onRefresh() {
		// Refresh items
		Display display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		ListAdapter adapter; 
		if (size.x>size.y) //landscape
			adapter = new ArticleArrayAdapter (this, R.layout.article_list_item_landscape, mTextSize, mShowImages, new ArrayList<Article>(), mScrape);
		else
			adapter = new ArticleArrayAdapter (this, R.layout.article_list_item_portrait, mTextSize, mShowImages, new ArrayList<Article>(), mScrape);
		setListAdapter(adapter);		
		initialized = false;

		populateArticles (true);
		showProgressDialog();
	}

	private void enableRefreshOnWifiOnly (){
		ConnectivityManager connManager = (ConnectivityManager)getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);	
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout)getActivity().findViewById(R.id.swipe_container);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);
		// Expects the launching intent to carry extras, since getExtras returns null otherwise.
		// conn_mode becomes mHasConn, which goes to the extractor and also decides when the
		// empty-feed toast appears.
		Bundle b = getActivity().getIntent().getExtras();
		mHasConn = b.getBoolean("conn_mode");
		View view = inflater.inflate(R.layout.fragment_articles_list_portrait, container, false);
		int bcol = ThemeManager.getThemeBgColor(getActivity());
		view.setBackgroundColor(bcol);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	

		// Prefs must be read before any adapter is built, because adapters take mTextSize and
		// mShowImages at construction.
		updateFromPrefs ();

		SwipeRefreshLayout srl = (SwipeRefreshLayout)getActivity().findViewById(R.id.swipe_container);

		// A pull on the activity's swipe_container calls onRefresh.
		srl.setOnRefreshListener(this);

	}

	public void updateFromPrefs(){
		//check prefs for updates, and refresh screen
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// fontSize is stored as a string with default "14"; Float.parseFloat throws on a
		// non-numeric value.
		mTextSize = Float.parseFloat(prefs.getString("fontSize", "14")); 
		mShowImages = prefs.getBoolean("showImages", true);
	}

	/**
	 * The dialog and its handler are created once and reused, and each call resets progress to 0
	 * on a 0–100 scale. Exceptions from show() are swallowed, and the handler is still created
	 * afterwards.
	 */
	public void showProgressDialog (){
		if (mProgressDialog==null){
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage("Descarcare pe card...");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMax(100);
		}

		if (!mProgressDialog.isShowing()){
			try {
				mProgressDialog.show();
			} catch (Exception e) {
			}

			if (progressHandler==null)
				progressHandler = new MyProgressHandler(mProgressDialog);
		}

		mProgressDialog.setProgress(0);
	}


	private void setUpdated() {
		if (mArticles.size() == 0)
			Toast.makeText(getActivity(), getResources().getString(R.string.cannot_load_feed), Toast.LENGTH_SHORT).show();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY","WORKAROUND_FOR_BUG_19917_VALUE");	    
		super.onSaveInstanceState(outState);
	}

	/**
	 * Matches by URL and marks only the first match, then redraws the list. A null art matches
	 * nothing but still redraws and makes visible again a banner hidden by hideAd.
	 */
	public void markArticleRead (Article art){
		for (Article ac:mArticles){
			if ((art != null) && (ac.getUrl().equals(art.getUrl())))
			{
				ac.setRead(true);
				break;
			}
		}

		ListAdapter la = getListAdapter();
		if (la!=null)
			((ArticleArrayAdapter)la).notifyDataSetChanged();
		if (adView!=null) adView.setVisibility(View.VISIBLE);
	}

	public void hideAd (){
		if (adView!=null) adView.setVisibility(View.GONE);
	}



	/**
	 * Loads the articles off the UI thread into its own list, which onPostExecute hands to
	 * mArticles, and relays extractor progress bundles to progressHandler.
	 */
	public class ArticleListTask extends AsyncTask<Boolean, Bundle, Void> implements IProgressListener{
		private ErrorProcessor ep;
		private CacheInfo cacheInfo = new CacheInfo();
		private ArrayList<Article> articles = new ArrayList<Article>();
		/**
		 * Reset at the start of doInBackground; onPostExecute reports the elapsed milliseconds as
		 * the feed_load timing.
		 */
		private long tm = System.currentTimeMillis();

		/**
		 * Runs on the UI thread. Each bundle becomes the data of a Message to progressHandler, and
		 * is dropped if showProgressDialog never created a handler.
		 */
		@Override
		protected void onProgressUpdate(Bundle... values) {
			Bundle b = values[0];
			if (progressHandler!=null){
				Message msg = progressHandler.obtainMessage();
				msg.setData(b);
				progressHandler.sendMessage(msg);
			}
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			tm = System.currentTimeMillis();
			Boolean forceRefresh = params[0];
			// With the fragment detached no extraction happens, so articles stays empty and ep
			// stays null.
			if (getActivity()!=null){
				ContentResolver cr = getActivity().getContentResolver();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				FeedExtractor fe = new FeedExtractor(cr);
				// Fills articles and cacheInfo and reports progress through this task's
				// listenForProgress; a non-null return is processed in onPostExecute.
				ep = fe.extractOrRetrieve(getFeedUrl(), ArticleListFragment.this.getFeedType(), articles, mHasConn, cacheInfo, this, true, 
						prefs.getBoolean("showImages", true),
						prefs.getBoolean("sendLog", true),
						forceRefresh,
						getActivity().getApplication(),
						((ICharset)getActivity().getApplication()).getCharset()
						);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On the UI thread, which the adapter and markArticleRead read mArticles from.
			mArticles.clear();
			mArticles.addAll(articles);

			// The first completed load after a reset builds the adapter and ads over the list just
			// filled.
			if (!isInitialized())
				initializeDisplay();

			// getListView throws IllegalStateException when the content view is not created; the
			// catch skips the spinner, error and analytics steps.
			try {
				if (ArticleListFragment.this.getListView()!=null){

					SwipeRefreshLayout srl = (SwipeRefreshLayout)ArticleListFragment.this.getActivity().findViewById(R.id.swipe_container);
					// Stops the spinner started by a swipe.
					if (srl.isRefreshing())
						srl.setRefreshing(false);

					if (ep!=null) 
						ep.process(getActivity());
					// Empty-feed check: it runs when offline, or when online with no error but the
					// data came from the cache. When ep is non-null, ep.process handles reporting
					// instead.
					if (((ep == null) && (cacheInfo.getFromCache()) && (mHasConn))
							|| (!mHasConn))
						setUpdated();

					//report refresh stats to google analytics
					((IAnalyticsTracker)getActivity()).getTracker().send(new HitBuilders.TimingBuilder().setCategory("feed_load").setValue(System.currentTimeMillis()-tm).setVariable(mFeedURL).setLabel("-").build());
				}
			} catch (IllegalStateException e) {

			}
			super.onPostExecute(result);
		}

		@Override
		public void listenForProgress(Bundle b) {
			publishProgress(b);
		}
	}


	@Override
	public void onStop() {
		// Only dismisses the dialog, so showProgressDialog can show the same instance again.
		if (mProgressDialog!=null)
			mProgressDialog.dismiss();
		super.onStop();
	}


	@Override
	public void onDetach() {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a running load does
		// not touch the detached fragment.
		if (mArtTask!=null)
			mArtTask.cancel(true);
		super.onDetach();
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The item carries an intent, so selecting it starts EditPreferences without further
		// handling here.
		menu.add(getResources().getString(R.string.prefs)).setIntent(new Intent(getActivity(), EditPreferences.class)).setIcon(R.drawable.ic_menu_preferences).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		super.onCreateOptionsMenu(menu, inflater);
	}


	/**
	 * When the activity is reloaded, search for the previous article.
	 * 
	 * @return the previously shown article, else the first one, or null if there are none
	 */
	public Article getRememberedArticle() {
		// idx tracks the list position so the list scrolls to the remembered article. With no
		// match it falls back to the first article and leaves the selection unchanged.
		int idx = 0;
		if (ArticleDetailFragment.CRT_ARTICLE!=null){
			for (Article art: mArticles){
				if (art.getUrl().equals(ArticleDetailFragment.CRT_ARTICLE.getUrl())){

					setSelection(idx);
					return art;
				}
				idx++;
			}
		} 
		if ((mArticles!= null) && (mArticles.size()>0))
			return mArticles.get(0);
		return null;
	}


	@Override
	public void onAdLoaded(Ad ad, AdProperties adProperties) {

	}


	@Override
	public void onAdFailedToLoad(Ad ad, AdError adError) {

		// On a failed load, amazonAdView is swapped for the AdMob banner in mainArticles. An AdMob
		// request is then made, with the last known location when one is available.
		ViewGroup listParent = (ViewGroup)getActivity().findViewById(R.id.mainArticles);

		if (listParent !=null){

			listParent.removeView(amazonAdView);
			listParent.addView(adView);

			Location myGeo = null;
			try {
				myGeo = AppSingleton.getInstance().getLastKnownLocation(getActivity());
			} catch (Exception e) {
			}
			AdRequest adRequest;
			if (myGeo!=null)
				adRequest = new AdRequest.Builder().setLocation(myGeo).build();
			else
				adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}


	}


	@Override
	public void onAdExpanded(Ad ad) {
	}


	@Override
	public void onAdCollapsed(Ad ad) {
		
	}


	@Override
	public void onAdDismissed(Ad ad) {
		
	}


	/**
	 * Adapters capture the text size when built, so the prefs are reread and onRefresh rebuilds
	 * the list. This forces a network load and shows the dialog.
	 */
	public void updateFontSize() {
		updateFromPrefs ();
		onRefresh();	
	}



}
