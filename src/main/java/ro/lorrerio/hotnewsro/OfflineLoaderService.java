/*
 * Downloads the enabled news feeds for offline reading when a bound client asks, and shows the
 * progress in one notification. A MSG_START_LOADING message sent through the Messenger starts
 * RetrieveContentTask. That task creates one ArticleExtractionTask per enabled feed and submits
 * them to a fresh thread pool. Each feed task fetches its articles, stores or extracts them,
 * prefetches thumbnails and may start a CommentExtractionTask for each article. Every task reports
 * through publishProgress to updateProgressNotification on the main thread, which shares oldval,
 * mBuilder and progressIncrement with the tasks.
 */
package ro.lorrerio.hotnewsro;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ro.lorrerio.hotnewsro.behaviors.base.ABehavior;
import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.datamodel.CacheInfo;
import ro.lorrerio.hotnewsro.datamodel.Comment;
import ro.lorrerio.hotnewsro.datamodel.Feed;
import ro.lorrerio.hotnewsro.extractors.ArticleExtractor;
import ro.lorrerio.hotnewsro.extractors.CommentExtractor;
import ro.lorrerio.hotnewsro.extractors.FeedExtractor;
import ro.lorrerio.hotnewsro.hygiene.IProgressListener;
import ro.lorrerio.hotnewsro.providers.ArticleDao;

public class OfflineLoaderService extends Service  {

	public static final String NOTIFICATION_NAME = "ro.lorrerio.hotnewsro.notification";
	/**
	 * Used only as the request code and extra of the dismiss PendingIntent; the progress
	 * notification itself is posted with id 0, which cancelAll still removes.
	 */
	public static final int NOTIFICATION_ID = 1;
	public static final int MSG_START_LOADING = 1;

	private NotificationCompat.Builder mBuilder;

	private NotificationManager mNotifyManager;

	
	private final Messenger mMessenger = new Messenger(new IncomingHandler());
	
	/**
	 * Static, so all instances share it. It is read on every progress update, and a true value
	 * makes that update tear down the notification and the pool. Code in this class only ever
	 * clears it.
	 */
	public static boolean STOP_REQUESTED = false;
	
	/**
	 * Holds one task per enabled feed, filled by RetrieveContentTask; getFinishedArticleTasks
	 * counts over it to place feeds on the progress bar.
	 */
	private List<ArticleExtractionTask> tasks = new ArrayList<ArticleExtractionTask>();
	
	/**
	 * Start time of the current run, set when a loading message is accepted; the last feed task
	 * sends the elapsed milliseconds as an analytics timing.
	 */
	private long tm;
	
	/**
	 * Setting oldval to -1 blocks further progress redraws until the next run resets it to 0.
	 * Clearing the flag lets that next run proceed. An exception here is swallowed, so the
	 * executor is still shut down.
	 */
	private void cleanUpNotification() {
		try 
		{
			oldval = -1;
			mNotifyManager.cancelAll();
			STOP_REQUESTED = false;
		}
		catch(Exception ex) {}
		
		cleanUpExecutor();
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		try 
		{
			// Same teardown as cleanUpNotification, except that STOP_REQUESTED is left as it is.
			oldval = -1;
			mNotifyManager.cancelAll();
		}
		catch(Exception ex) {}
		
		cleanUpExecutor();
	}
	
	@Override
	public void onCreate() {
        super.onCreate();

        cleanUpExecutor();

        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        // The one builder is reused for every progress update; swiping the notification away fires
        // the broadcast built below.
        mBuilder = new NotificationCompat.Builder(this)
		        .setContentTitle(
				getResources()
				.getString(R.string.app_name))
				.setDeleteIntent(createOnDismissedIntent(this,NOTIFICATION_ID)).setAutoCancel(true);
        		
	}
	
	/**
     * Broadcast sent to OfflineBroadcastReceiver when the notification is dismissed.
     */
    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, OfflineBroadcastReceiver.class);
        intent.putExtra(NOTIFICATION_NAME, notificationId);        

        // Uses notificationId as the request code with no flags, so an equal existing
        // PendingIntent is reused.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context.getApplicationContext(),
                        notificationId, intent, 0);
        return pendingIntent;
    }
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	private ThreadPoolExecutor concurrentExecutor;	
	
	/**
	 * Counts only threads busy with a task, so a pool whose tasks have all ended reads as not
	 * running and a new run may start. Before the first run the pool is null.
	 */
	private boolean executorIsRunning() {
		return (concurrentExecutor != null) && (concurrentExecutor.getActiveCount() > 0);
	}
	
	private void cleanUpExecutor() {		
		// shutdownNow interrupts the worker threads. The isInterrupted checks in the tasks then
		// stop further work. An idle pool is shut down too, so that its core threads end.
		if (concurrentExecutor != null) {
			concurrentExecutor.shutdownNow();
		}		
	}
	
	/**
	 * Runs on AsyncTask's default executor and only builds and submits the feed tasks; it returns
	 * without waiting for them.
	 */
	private class RetrieveContentTask extends AsyncTask<Void,Bundle,Void> implements  IProgressListener {
		
	
		protected void onProgressUpdate(Bundle ... bnd) {
			Bundle b = bnd[0];
			updateProgressNotification(b);
		}
		
		@Override
		public void listenForProgress(Bundle b) {
			publishProgress(b);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
		
			tasks.clear();
			
			// A feed is enabled when the preference keyed by its title is true; an unset key falls
			// back to the feed's isDefaultDisplay.
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			
			Object[] prefKeys = ((IMainFeed)getApplication()).getFeedList().keySet().toArray();
			int activeCount = 0;
			
			for (int i =0;i<prefKeys.length;i++) {
				String key = (String)prefKeys[i];
				
				if(prefs.getBoolean(key, ((IMainFeed)getApplication()).getFeedList().get(key).isDefaultDisplay())) {
					activeCount++;
				} 
			}
			
			// Integer division: with 3 enabled feeds each feed is worth 33, so all three finished
			// give 99, not 100. No enabled feed gives 0 instead of dividing by zero.
			progressIncrement = activeCount > 0 ? 100/activeCount : 0;
			
			for (int i =0;i<prefKeys.length;i++) {
				
				String key = (String)prefKeys[i];
				if(prefs.getBoolean(key,((IMainFeed)getApplication()).getFeedList().get( key).isDefaultDisplay())) {
					
					if (Thread.currentThread().isInterrupted()){						
						return null;
					}
					
					ArticleExtractionTask aet = new ArticleExtractionTask();
					aet.setTitle(key);
					tasks.add(aet);				
				} 
			}
			
			
			// A new pool is made for each run. With the unbounded queue the pool never grows past
			// its two core threads, so at most two feeds download at once and the rest wait in the
			// queue.
			concurrentExecutor = new ThreadPoolExecutor(2, 8, 15, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			
			for (ArticleExtractionTask c : tasks) {
				
				if (Thread.currentThread().isInterrupted()){
					
					break;
				}
				
		
				// The feed tasks run on the pool, but their onProgressUpdate and onPostExecute
				// still run on the main thread.
				c.executeOnExecutor(
						concurrentExecutor, 
						new Void[0]);
					
				}
					
					
			return null;
		}
		
	}

	/**
	 * Share of the 0–100 bar that one feed is worth. It is written before any feed task is
	 * submitted.
	 */
	private float progressIncrement = 0;
	
	/**
	 * Downloads one feed. setTitle must be called before execution, because the title is the key
	 * into the feed list.
	 */
	private class ArticleExtractionTask extends AsyncTask<Void, Bundle, Void> implements IProgressListener {
							
		private String title;
		
		private void setTitle(String t) {
			title = t;
		}
		
		
		protected void onProgressUpdate(Bundle ... bnd) {
			Bundle b = bnd[0];
			updateProgressNotification(b);
		}
		
		@Override
		public void listenForProgress(Bundle b) {
			publishProgress(b);
		}
		
		
		@Override
		protected Void doInBackground(Void... params) {
			
			Feed fd = ((IMainFeed)getApplication()).getFeedList().get(title);
			
			// A non-scrape feed does nothing, yet still finishes and counts toward progress.
			if (fd.isScrape()) {
			
				String rssUrl = fd.getUrl();		
				int rssType = fd.getType();
					
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());
				
				Bundle b = new Bundle();
				// Starting offset of this feed, e.g. one finished feed at 33 each gives 33.
				b.putInt("prog_value", (int)(getFinishedArticleTasks()*progressIncrement));
				b.putString("prog_text", "Descarc "+title+".");
				
				publishProgress(b);
							
				ContentResolver cr = getContentResolver();
				FeedExtractor fe = new FeedExtractor(cr);
				
				CacheInfo cacheInfo = new CacheInfo();
				ArrayList<Article> articles = new ArrayList<Article>();
				
				
				if (!Thread.currentThread().isInterrupted()){
				// Passing this as the listener lets the extractor publish its own progress bundles
				// through this task.
				fe.extractOrRetrieve(rssUrl, rssType, articles,
						true, cacheInfo, this, false, false, false, false, getApplication(), ((ICharset)getApplication()).getCharset());
				
				if ((articles!= null) && (articles.size()>0)) {
			
					
					// Spreads the feed's share over its articles: 33 over 10 articles gives 3.3
					// each.
					float smallIncrement = Float.valueOf(progressIncrement)/articles.size();
					
					int j=0;
					for (Article crtArticle : articles) {												
						
						// Articles of type 3 feeds are written straight to the store, updating the
						// raw content if the article is already stored and inserting it otherwise;
						// they get no extraction or thumbnail.
						if (rssType == 3) {
							ArticleDao artDao = new ArticleDao(getBaseContext());
							if (artDao.isArticleStored(crtArticle, cr)){
								artDao.updateArticleRawContent(crtArticle, cr);
							} else {
								artDao.insertArticle(crtArticle, cr);
							}
						} else {
												
									ArticleExtractor ae = new ArticleExtractor(cr);									
									ConnectivityManager connMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
									
									// Without a connected network the article extraction and
									// thumbnail are skipped, but the comments and progress steps
									// below still run.
									if ((connMan.getActiveNetworkInfo() != null) &&
											connMan.getActiveNetworkInfo().isConnected()) {
									
											ae.extractOrRetrieve(crtArticle, true, true, false, this, false, false, getApplication(), ((ICharset)getApplication()).getCharset());
									
										
										if ((crtArticle.getMainPhoto()!= null) && (crtArticle.getMainPhoto().hasPhoto())) {
											
											try {
											
												// pick the 97x60 thumbnail variant of the main photo
												String imgUrl = crtArticle.getMainPhoto().getMainPhotoUrl();
												
												// Type 7 URLs carry a [SIZE] placeholder, one host
												// gets its size tokens swapped, and URLs not already
												// on the thumbnail host are replaced by a signed
												// thumbnail URL.
												if (crtArticle.getFeedType() == 7) {													
													imgUrl = imgUrl.replace("[SIZE]", "97x60");
												} else if (imgUrl.contains("focus.de")){
													imgUrl = imgUrl.replace("Ax80,120x80", "Ax60,97x60").replace("120xA,120x80", "97xA,97x60");
												} else if (!imgUrl.contains("http://thumbs-cdn.example/thumbs/")){
													imgUrl = ABehavior.getSignedThumb("97x60", imgUrl);
												}

												// If the package context cannot be made this throws,
												// and the empty catch skips the thumbnail.
												Context appContext = getBaseContext().createPackageContext(
													      getPackageName(),
													      Context.CONTEXT_IGNORE_SECURITY);
												
												// fetch loads the image into Picasso's cache with no
												// target, so it can be shown later without
												// downloading again.
												Picasso.with(appContext).load(imgUrl).fetch();
												Log.e("imageUrl",imgUrl);
											} catch(Exception ex) {						
											}
								 	
										}
									}		
							}
						
						
						String commentsUrl = crtArticle.getCommentsUrl();
						
						// Comments are loaded only if the article has a comments URL and the
						// offlineComments preference (default off) is on. execute uses AsyncTask's
						// default executor, not this pool, so cleanUpExecutor does not interrupt
						// these tasks.
						if ((commentsUrl != null) && (prefs
								.getBoolean("offlineComments", false))) {
							
							CommentExtractionTask cet = new CommentExtractionTask();
							
							cet.execute(new String[] {crtArticle.getUrl(), commentsUrl, String.valueOf(rssType)});
						}					
						
							b = new Bundle();
							// E.g. one finished feed at 33, j=4 and 3.3 per article gives 33+13.2,
							// truncated to 46.
							b.putInt("prog_value", (int) (getFinishedArticleTasks()*progressIncrement + j*smallIncrement));
							b.putString("prog_text", crtArticle.getTitle());				
							
							publishProgress(b);	
						
						j++;
						
						}
					} 
				}
			}
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void result) {
	
			
			if (!Thread.currentThread().isInterrupted()){
			
				super.onPostExecute(result);
			
				Bundle b;
		
				// While onPostExecute runs, this task's own status is not yet FINISHED, so
				// remaining includes it, and 1 means this is the last feed. With three feeds at 33
				// each, the bar shows 33, then 66, then 100.
				int finished = getFinishedArticleTasks();
				int remaining = tasks.size() - finished;
				
				b = new Bundle();			
				b.putInt("prog_value", ((remaining<=1)?100:(int)(progressIncrement+finished*progressIncrement)));
				b.putString("prog_text", getResources()
						.getString(R.string.done));
				
				publishProgress(b);
				
				// A tracker is set up on every completion, but only the last feed sends a hit.
				GoogleAnalytics analytics = GoogleAnalytics.getInstance(getApplicationContext());
				Tracker tracker = analytics.newTracker(((IAnalytics)getApplication()).getAnalyticsCode());
				tracker.enableAdvertisingIdCollection(true);
			    tracker.enableAutoActivityTracking(false);			    
			    tracker.enableExceptionReporting(true);
			    tracker.setSessionTimeout(300);
				
				if (remaining == 1) {
				
				tracker.send(new HitBuilders.TimingBuilder()
				              .setCategory("offline_load")
				              .setValue(System.currentTimeMillis() - tm)
				              .setVariable("offline")
				              .setLabel("-")
				             .build());
				}
			}
		}		
	}

	/**
	 * Highest progress value shown so far. A value of -1 means the run is finished or stopped and
	 * blocks bar updates until a new run sets it back to 0.
	 */
	private int oldval = 0;
	
	/**
	 * Called only from the tasks' onProgressUpdate, so it always runs on the main thread.
	 */
	private void updateProgressNotification(Bundle b) {
		
		if (STOP_REQUESTED) {
			cleanUpNotification();
			return;
		}
		
		// Every bundle must hold an Integer under prog_value; a missing value would fail on
		// unboxing.
		int val = ((Integer) b.get("prog_value")).intValue();
		String text = (String) b.get("prog_text");
		
		// Null or "-" text keeps the previous text.
		if (!("-").equals(text) && (text != null)) {
			 mBuilder.setContentText(text);
		}
				
		// Only a rising value redraws, so updates arriving out of order from parallel feeds cannot
		// move the bar backwards: after 46, a 40 is ignored.
		if ((oldval != -1) && (val != -1)) {
		
			if (val > oldval) {
				oldval = val;
				mBuilder.setProgress(100, val, false);
				mNotifyManager.notify(0, mBuilder.build());
			}
		}
	
		// 99 counts as done because three feeds at 33 each sum to 99. oldval becomes -1, so every
		// later update, including another bundle of 99 or more, only reposts the finished
		// notification with the tick icon.
		if (val >= 99) {
			
			try {
									
				oldval = -1;
			
				mBuilder
				.setProgress(100, val, false)
				.setSmallIcon(R.drawable.ic_action_tick)
				.setOngoing(false)				
				.setAutoCancel(true);			
				
				mNotifyManager.notify(0, mBuilder.build());
			
			} catch (IllegalArgumentException illEx) {
							
			}
			
		}
	}
	
	/**
	 * Shared by the feed tasks for their progress offsets and by onPostExecute for completion.
	 */
	private int getFinishedArticleTasks() {
		int j=0;
		
		try
		{
			for (ArticleExtractionTask c : tasks){

				if (c.getStatus() == AsyncTask.Status.FINISHED) {
					j++;
				}		
			}
		} catch (ConcurrentModificationException modEx) {
			// Worker threads can change the task list while it is counted. A second pass counts
			// afresh if the first throws ConcurrentModificationException.
			j=0;
			for (ArticleExtractionTask c : tasks){

				if (c.getStatus() == AsyncTask.Status.FINISHED) {
					j++;
				}		
			}
		}
		
		return j;
	}
	
	/**
	 * Params are the article URL, the comments URL and the feed type as a decimal string.
	 */
	private class CommentExtractionTask extends AsyncTask<String,Bundle,Void> implements IProgressListener {

		@Override
		protected void onProgressUpdate(Bundle ... bnd) {
			Bundle b = bnd[0];
			updateProgressNotification(b);
		}
		
		@Override
		public void listenForProgress(Bundle b) {
			publishProgress(b);
		}
		
		@Override
		protected Void doInBackground(String... params) {
			
			String articleUrl = params[0];
			String commentsUrl = params[1];
			// Decodes the decimal string that String.valueOf produced.
			Integer rssType = Integer.decode(params[2]);
			
			CommentExtractor ce = new CommentExtractor(getContentResolver());
			ArrayList<Comment> comments = new ArrayList<Comment>();
						
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			
			if (!Thread.currentThread().isInterrupted()){
						
				ce.extractOrRetrieve(articleUrl, commentsUrl, rssType,
					comments, true, this, false, prefs.getBoolean("sendLog", true), false, getApplication(), ((ICharset)getApplication()).getCharset());
			}
			
			return null;			
		}
	}
	
	/**
	 * Created as a field initializer on the main thread, so it handles messages on the main
	 * looper.
	 */
	class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_LOADING:
                	// A start request that arrives while pool threads are active is ignored.
                	if (!executorIsRunning()) 
                	{
                		
                		tm = System.currentTimeMillis();
                		// The last run's idle pool is shut down before the new run makes its own.
                		cleanUpExecutor();
                		// A stop asked for after the last run ended must not cancel this one.
                		STOP_REQUESTED = false;
                				
                		// Setting oldval to 0 reopens the bar for new values.
                		oldval = 0;
	                   	mBuilder.setContentText(getResources().getString(R.string.downloading)).setSmallIcon(R.drawable.ic_launcher);
	            		mNotifyManager.notify(0, mBuilder.build());
	            		// The first post shows only the text; the bar appears with the first
	            		// rising update.
	            		mBuilder.setProgress(100, 0, false);
	            		 RetrieveContentTask rct = new RetrieveContentTask();
	                 	 rct.execute(new Void[0]);
                	}
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

}
