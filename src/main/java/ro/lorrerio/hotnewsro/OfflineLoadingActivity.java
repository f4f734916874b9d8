/*
 * Downloads every enabled feed for offline reading while a circle and a bar show the overall
 * percent done. onCreate starts a RetrieveContentTask, which picks the feeds whose preference is
 * on and runs one ArticleExtractionTask per feed on a thread pool. Each feed's preference is keyed
 * by title and defaults to the feed's default-display flag. Each feed task fetches its article
 * list, stores or extracts every article, may start a CommentExtractionTask for each, and
 * publishes Bundles carrying a percent and a label. All tasks route those Bundles to
 * updateProgressNotification on the UI thread, which moves the views only forward and locks them
 * at full once 99 or more arrives.
 */
package ro.lorrerio.hotnewsro;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ro.lorrerio.hotnewsro.behaviors.base.ABehavior;
import ro.lorrerio.hotnewsro.customviews.ProgressCircle;
import ro.lorrerio.hotnewsro.customviews.SecondaryProgressBar;
import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.datamodel.CacheInfo;
import ro.lorrerio.hotnewsro.datamodel.Comment;
import ro.lorrerio.hotnewsro.datamodel.Feed;
import ro.lorrerio.hotnewsro.extractors.ArticleExtractor;
import ro.lorrerio.hotnewsro.extractors.CommentExtractor;
import ro.lorrerio.hotnewsro.extractors.FeedExtractor;
import ro.lorrerio.hotnewsro.hygiene.IProgressListener;
import ro.lorrerio.hotnewsro.providers.ArticleDao;

public class OfflineLoadingActivity extends Activity {
	private ProgressCircle progressCircle;
	private SecondaryProgressBar progressBar; 
	/**
	 * Start time in milliseconds, used for the load-time hit that the last feed task sends.
	 */
	private long tm;
	private ThreadPoolExecutor concurrentExecutor; 
	/**
	 * Percent share of one feed, set to 100/activeFeeds with integer division, so three feeds get
	 * 33 each and the shares sum to 99.
	 */
	private float progressIncrement = 0;
	/**
	 * One task per enabled feed, filled by RetrieveContentTask on a background thread and read by
	 * getFinishedArticleTasks from other threads.
	 */
	private List<ArticleExtractionTask> artTasks = new ArrayList<ArticleExtractionTask>();
	/**
	 * When true, updateProgressNotification drops every update.
	 */
	public static boolean STOP_REQUESTED = false;
	/**
	 * Highest percent shown so far, or -1 once 99 or more has arrived, after which partial
	 * progress and labels stop changing.
	 */
	private int oldval = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_offline_loader);
		progressCircle = (ProgressCircle)findViewById(R.id.progress_circle);
		progressBar = (SecondaryProgressBar)findViewById(R.id.progress_bar);
		
		progressCircle.setProgress(0.0f);
		
		progressBar.setProgress(0.0f);
		
		//start the animation
		progressCircle.startAnimation();
		progressBar.startAnimation();
		 
		// Stops a pool only if it has active threads; on a fresh instance the field is still null
		// and this does nothing.
		cleanUpExecutor();
		
		tm = System.currentTimeMillis();
		RetrieveContentTask rct = new RetrieveContentTask();
		rct.execute();
	}
	
	//choose a random value
    public void animateRandom(View view) {
        // Shows a value in [0, 1) on both views without touching oldval.
        Random random = new Random();
        float val = random.nextFloat();
        setProgress(val);
        startAnimation();
    }
     
    /**
     * Sets the progress
     * @param progress Float between 0 and 1 describing the progress (50% = 0.5f)
     */
    private void setProgress(float progress) {
        progressBar.setProgress(progress);
        progressCircle.setProgress(progress);
    }
     
    /**
     * Starts the animation
     */
    private void startAnimation() {
        progressCircle.startAnimation();
        progressBar.startAnimation();
    }
     
	/**
	 * True only while the pool exists and at least one of its threads is running a task.
	 */
	private boolean executorIsRunning(){
		if (concurrentExecutor == null || concurrentExecutor.getActiveCount() <= 0)
			return false;
		return true;
	}
	
	private void cleanUpExecutor(){
		if (concurrentExecutor != null && concurrentExecutor.getActiveCount() > 0){
			concurrentExecutor.shutdownNow();
		}
	}
	
	/**
	 * The bundle must carry an int under "prog_value", or unboxing fails. A "prog_text" of null or
	 * "-" leaves the label unchanged, and so does any text once the run is done.
	 */
	private void updateProgressNotification(Bundle b){
		if(STOP_REQUESTED)
			return;
		
		int val = (int)b.get("prog_value");
		String text = (String)b.get("prog_text");
		
		if(!"-".equals(text) && text != null && oldval != -1){
			TextView progT = (TextView)findViewById(R.id.progressText);
			progT.setText(text);
		}

		// Progress only moves forward: with oldval 33, a value of 46 shows as 0.46, while a late
		// 40 from another feed is ignored.
		if(oldval != -1 && val != -1 && val > oldval){
			oldval = val;
			setProgress(Float.valueOf(val).floatValue()/100);
			startAnimation();
		}
		// 99 counts as complete because integer shares such as 3 × 33 never reach 100; oldval of
		// -1 then blocks later partial updates.
		if(val >= 99){
			try{
			oldval = -1;
			setProgress(1);
			startAnimation();
			}catch(IllegalArgumentException e){
				//ignore
			}
		}
	}
    
    /**
     * Fetches one article's comments; its params are the article URL, the comments URL and the
     * feed type as a decimal string, in that order.
     */
    private class CommentExtractionTask extends AsyncTask<String, Bundle, Void> implements IProgressListener {
    	@Override
		protected void onProgressUpdate(Bundle... progress) {
    		Bundle b = progress[0];
    		updateProgressNotification(b);
		}
		
		@Override
		public void listenForProgress(Bundle b) {
			// Lets the extractor report progress; publishProgress hands the Bundle to
			// onProgressUpdate on the UI thread.
			this.publishProgress(b);
		}
    	
    	@Override
		protected Void doInBackground(String... commentsXtractParams) {
    		String articleUrl = commentsXtractParams[0];
    		String commentUrl = commentsXtractParams[1];
    		Integer feedType = Integer.decode(commentsXtractParams[2]);
    		CommentExtractor ce = new CommentExtractor(OfflineLoadingActivity.this.getContentResolver());
    		ArrayList<Comment> comments = new ArrayList<Comment>();
    		
    		// Returns early without fetching when the worker thread has been interrupted.
    		if(Thread.currentThread().isInterrupted())
    			return null;
    		
			ce.extractOrRetrieve(articleUrl, commentUrl, feedType, comments, 
					true, this, false, 
					PreferenceManager.getDefaultSharedPreferences(OfflineLoadingActivity.this.getBaseContext()).getBoolean("sendLog", true),
					false, 
					OfflineLoadingActivity.this.getApplication(),
					((ICharset)OfflineLoadingActivity.this.getApplication()).getCharset());
    		return null;
    	}
    }
    
	/**
	 * Downloads one feed; its title must be set before execution and must be a key of the
	 * application's feed list.
	 */
	private class ArticleExtractionTask extends AsyncTask<Void, Bundle, Void> implements IProgressListener{
		private String title;
		
		private void setTitle(String t){
			this.title = t;
		}
		@Override
		protected void onProgressUpdate(Bundle... progress) {
			Bundle b = progress[0];
			updateProgressNotification(b);
		}
		
		@Override
		public void listenForProgress(Bundle b) {
			this.publishProgress(b);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			Feed fd = ((IMainFeed)OfflineLoadingActivity.this.getApplication()).getFeedList().get(this.title);

			// Feeds without the scrape flag do nothing here and still count as finished for
			// progress.
			if (fd.isScrape()){
				String feedUrl = fd.getUrl();
				int feedType = fd.getType();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OfflineLoadingActivity.this.getBaseContext());
				Bundle b = new Bundle();
				// Starts this feed at the sum of finished shares, e.g. 2 finished × 33 = 66.
				int overallAdvance = (int)(getFinishedArticleTasks() * progressIncrement);
				b.putInt("prog_value", overallAdvance);
				b.putString("prog_text", "Descarc "+this.title+".");
				publishProgress(b);
				ContentResolver cr = OfflineLoadingActivity.this.getContentResolver();
				FeedExtractor fe = new FeedExtractor(cr);
				CacheInfo cacheInfo = new CacheInfo();
				ArrayList<Article> articles = new ArrayList<Article>();
				if(Thread.currentThread().isInterrupted())
					return null;
				
				fe.extractOrRetrieve(feedUrl, feedType, articles, true, cacheInfo, 
						this, false,
						false,
						false,
						false,
						OfflineLoadingActivity.this.getApplication(),
						((ICharset)OfflineLoadingActivity.this.getApplication()).getCharset()
						);

				if (articles != null && articles.size() > 0){
					// Splits this feed's share among its articles: 33 over 10 articles gives 3.3
					// each.
					float smallIncrement = Float.valueOf(progressIncrement)/articles.size();
					int j = 0;
					for (Article crtArticle : articles){
						//first extract article content
						if (feedType == 3){
							//this feed type stores the article as delivered by the feed
							ArticleDao artDao = new ArticleDao(OfflineLoadingActivity.this.getBaseContext());
							if(artDao.isArticleStored(crtArticle, cr))
								artDao.updateArticleRawContent(crtArticle, cr);
							else
								artDao.insertArticle(crtArticle, cr);
						}else{
							ArticleExtractor ae = new ArticleExtractor(cr);
							// Other feed types are extracted only while a network connection is
							// up; without one the article is skipped but still counts for comments
							// and progress.
							ConnectivityManager connMan = (ConnectivityManager)OfflineLoadingActivity.this.getSystemService(Activity.CONNECTIVITY_SERVICE);
					    	if(   connMan.getActiveNetworkInfo() != null
				    				&& connMan.getActiveNetworkInfo().isConnected() ){
								ae.extractOrRetrieve(crtArticle, true, true, 
										false, this, false, 
										false, 
										OfflineLoadingActivity.this.getApplication(),
										((ICharset)OfflineLoadingActivity.this.getApplication()).getCharset());
								// Rewrites the main photo URL to a 97x60 size by a rule that
								// depends on its source; any exception is swallowed so the loop
								// goes on with the next article.
								if(crtArticle.getMainPhoto() != null && crtArticle.getMainPhoto().hasPhoto()){
									try{
									String imageUrl = crtArticle.getMainPhoto().getMainPhotoUrl();
									if(crtArticle.getFeedType() == 7)
										imageUrl = imageUrl.replace("[SIZE]", "97x60");
									else if (imageUrl.contains("focus.de")){
										imageUrl = imageUrl.replace("Ax80,120x80", "Ax60,97x60").replace("120xA,120x80", "97xA,97x60");
									}
									else if(!imageUrl.contains("http://1077149830.rsc.cdn77.org/thumbs/"))
										imageUrl = ABehavior.getSignedThumb("97x60", imageUrl);
									}catch(Exception e){}
								}
					    	}
						}
						
						String commentsUrl = crtArticle.getCommentsUrl();
						// Comments are fetched only when the offlineComments preference is on
						// (default off); these tasks run on AsyncTask's default executor, not the
						// feed pool.
						if (commentsUrl != null && prefs.getBoolean("offlineComments", false)){
							CommentExtractionTask cet = new CommentExtractionTask();
							cet.execute(crtArticle.getUrl(), commentsUrl, String.valueOf(feedType));
						}

						b = new Bundle();
						// j counts the articles before this one: with 1 feed finished, share 33
						// and j = 4, 33 + 4 × 3.3 = 46.2 is sent as 46.
						overallAdvance = (int)(getFinishedArticleTasks() * progressIncrement + smallIncrement * j);
						b.putInt("prog_value", overallAdvance);
						b.putString("prog_text", crtArticle.getTitle());
						publishProgress(b);
						j++;
					}
				}
			}
    		return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if(Thread.currentThread().isInterrupted())
				return;

			super.onPostExecute(result);
			// AsyncTask marks a task FINISHED only after onPostExecute returns, so this task is
			// not yet in done and left still counts it.
			int done = getFinishedArticleTasks();
			int left = artTasks.size() - done;
			Bundle b = new Bundle();
			
			int overallAdvance;
			// left of 1 or less means this is the last feed task, so it reports 100; otherwise
			// finished shares plus this one, e.g. 4 feeds, 1 done: 25 + 25 = 50.
			if(left <= 1)
				overallAdvance = 100;
			else
				overallAdvance = (int)(progressIncrement + done * progressIncrement);
			
			b.putInt("prog_value", overallAdvance );
			b.putString("prog_text", getResources().getString(R.string.done));
			publishProgress(b);
			
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(OfflineLoadingActivity.this.getApplicationContext());
			// Get tracker.
			Tracker tracker = analytics.newTracker(
					((IAnalytics)OfflineLoadingActivity.this.getApplication()).getAnalyticsCode());
			tracker.enableAdvertisingIdCollection(true);
			tracker.enableAutoActivityTracking(false);
			tracker.enableExceptionReporting(true);
			tracker.setSessionTimeout(300);
			// Only the last feed task sends the load-time hit, measured from tm.
			if(left == 1)
				tracker.send(new HitBuilders.TimingBuilder()
					.setCategory("offline_load")
					.setValue(System.currentTimeMillis() - tm)
					.setVariable("offline")
					.setLabel("-")
					.build());
		}
    }

    /**
     * Chooses the enabled feeds, builds their tasks and submits them to a new pool; it downloads
     * nothing itself.
     */
    private class RetrieveContentTask extends AsyncTask<Void, Bundle, Void> implements IProgressListener{
		@Override
		protected void onProgressUpdate(Bundle... progress) {
			Bundle b = progress[0];
    		updateProgressNotification(b);
		}
		
		@Override
		public void listenForProgress(Bundle b) {
			this.publishProgress(b);
		}

		@Override
		protected Void doInBackground(Void... params) {
    		// Clearing first keeps the finished count and left limited to this run's tasks.
    		artTasks.clear();
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OfflineLoadingActivity.this.getBaseContext());
			Object[] titles = ((IMainFeed)OfflineLoadingActivity.this.getApplication()).getFeedList().keySet().toArray();
			int activeFeeds = 0;
			
			// Counts enabled feeds first so each feed's share is known before any feed task
			// starts.
			for(int i = 0; i < titles.length; i++){
				String t = (String)titles[i];
				if(prefs.getBoolean(t, 
						((IMainFeed)OfflineLoadingActivity.this.getApplication()).getFeedList().get(t).isDefaultDisplay()))
					activeFeeds++;
			}
			// With no enabled feeds the share is 0 and no tasks are created.
			progressIncrement = activeFeeds > 0 ? 100/activeFeeds : 0;

			for(int i = 0; i < titles.length; i++){
	 			String title = (String)titles[i];
	 			if(!prefs.getBoolean(title, 
	 					((IMainFeed)OfflineLoadingActivity.this.getApplication()).getFeedList().get(title).isDefaultDisplay()))
	 				continue;
	 			
	 			if(Thread.currentThread().isInterrupted()){
	 				return null;
	 			}
	
				ArticleExtractionTask aet = new ArticleExtractionTask();
				aet.setTitle(title);
				artTasks.add(aet);
			}
			
			//	limit the number of active threads downloading feed content.
			concurrentExecutor = new ThreadPoolExecutor(2, 8, 15, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>());
			// Nothing shuts this pool down, so its idle threads end after the 15 seconds.
			concurrentExecutor.allowCoreThreadTimeOut(true);

			// With an unbounded LinkedBlockingQueue the pool never grows past its two core
			// threads, so at most two feeds download at once and the rest wait in order.
			for(ArticleExtractionTask c : artTasks){
				if(Thread.currentThread().isInterrupted())
					break;
				
				c.executeOnExecutor(concurrentExecutor);
			}
			
    		return null;
		}
    }
    
    /**
     * Counts feed tasks whose status is FINISHED; if artTasks changes during the loop it counts
     * once more from zero, and a second change during that retry throws out of this method.
     */
    private int getFinishedArticleTasks(){
		int j = 0;
		try{
			for( ArticleExtractionTask c : artTasks){
				if(c.getStatus() == AsyncTask.Status.FINISHED)
					j++;
			}
		}catch(ConcurrentModificationException e){
			//the task list changed while iterating, count once more from zero
			j = 0;
			for( ArticleExtractionTask c : artTasks){
				if(c.getStatus() == AsyncTask.Status.FINISHED)
					j++;
			}
		}
		return j;
	}
}
