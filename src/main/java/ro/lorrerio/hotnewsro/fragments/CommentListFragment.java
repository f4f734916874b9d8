/*
 * Loads and shows the comments of one article in a list. onActivityCreated opens a progress dialog
 * and starts CommentTask, which fills mComments on a worker thread and stores the count through
 * ArticleDao. Its progress bundles travel via publishProgress and handler to the dialog.
 * onPostExecute then calls initializeDisplay on the UI thread to bind the list, add a banner when
 * allowed and style the title and empty views. mComments is shared between the worker and the UI
 * thread, and the hosting activity must implement OnCommentsCountedListener.
 */
package ro.lorrerio.hotnewsro.fragments;

import android.annotation.SuppressLint;
import android.app.Application;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import ro.lorrerio.hotnewsro.EditPreferences;
import ro.lorrerio.hotnewsro.IAdmob;
import ro.lorrerio.hotnewsro.ICharset;
import ro.lorrerio.hotnewsro.OnCommentsCountedListener;
import ro.lorrerio.hotnewsro.R;
import ro.lorrerio.hotnewsro.behaviors.base.ThemeManager;
import ro.lorrerio.hotnewsro.datamodel.AppSingleton;
import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.datamodel.Comment;
import ro.lorrerio.hotnewsro.extractors.CommentExtractor;
import ro.lorrerio.hotnewsro.hygiene.FontFactory;
import ro.lorrerio.hotnewsro.hygiene.IPreferences;
import ro.lorrerio.hotnewsro.hygiene.IProgressListener;
import ro.lorrerio.hotnewsro.hygiene.MyProgressHandler;
import ro.lorrerio.hotnewsro.providers.ArticleDao;

/**
 * comment list fragment displays the comments of an article;
 * the hosting activity is notified of the comment count on detach
 */
@SuppressLint("ValidFragment") public class CommentListFragment extends ListFragment {

	/**
	 * Passed to the extractor, which works on this same list in the background; the adapter later
	 * wraps the same reference.
	 */
	private ArrayList<Comment>		mComments	= new ArrayList<Comment>();
    /**
     * Holds the last non-empty comment list; initializeDisplay puts it back into mComments when
     * the current list is empty.
     */
    private ArrayList<Comment>		mOldComments = new ArrayList<Comment>();
	private Article					mArticle;
	private CommentTask				mCommentTask;
	/**
	 * Font size in dip, parsed from preferences in onActivityCreated and handed to the adapter
	 * once the load finishes.
	 */
	private float 					mTextSize;
	/**
	 * Connection mode taken from the activity's intent extras and passed to the extractor.
	 */
	private boolean                 mHasConn;
    private ProgressDialog mProgressDialog;
    /**
     * Created in showProgressDialog; onProgressUpdate posts to it, so the dialog must be shown
     * before the task publishes progress.
     */
    protected Handler handler;
    /**
     * Sentinel for the fourth task parameter; a non-forced load sends an empty string instead.
     */
    private static final String FORCE_REFRESH = "1";

    /**
     * required empty constructor for Views and Fragments
     */
    public CommentListFragment() { }

    /**
     * Set the fragment content
     * @param article
     */
    public CommentListFragment(Article article) {
        // Only a fragment built with an article loads anything; onActivityCreated skips all work
        // when mArticle is null.
        mArticle = article;
    }

    /**
     * Runs on the UI thread from onPostExecute, after the background load has filled mComments.
     */
    public void initializeDisplay () {
        if(mComments.size() > 0) {
            mOldComments = mComments;
        } else {
            mComments = mOldComments;
        }

        ConnectivityManager connMan = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final Point size =new Point();
        display.getSize(size);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The preference is stored as a string; "0" matches Configuration.ORIENTATION_UNDEFINED,
        // and a non-numeric value would make Integer.valueOf throw.
        int orientation = Integer.valueOf(prefs.getString(IPreferences.KEY_ORIENTATION, "0"));
        // Example: with the preference at 0 and a 1920x1080 display, size.x > size.y makes this
        // true, so no banner is added.
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE || (size.x > size.y && orientation == Configuration.ORIENTATION_UNDEFINED);

        // The adView == null check keeps repeated calls from adding a second banner to the layout.
        if(!landscape && connMan.getActiveNetworkInfo() != null && connMan.getActiveNetworkInfo().isConnected() && adView == null) {
            adView = new AdView(getActivity());
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(((IAdmob)getActivity().getApplication()).getAdmobId());
            ViewGroup layout = (ViewGroup) getActivity().findViewById(R.id.mainComments);
            layout.addView(adView);
            Location location = null;
            // Any failure in the location lookup is ignored and the request is built without a
            // location.
            try {
                location = AppSingleton.getInstance().getLastKnownLocation(getActivity());
            } catch (Exception e) {
            }
            final AdRequest request = (location == null ?
                    new AdRequest.Builder().setContentUrl(mArticle.getFullUrl()).build() :
                    new AdRequest.Builder().setLocation(location).setContentUrl(mArticle.getFullUrl()).build()
            );

            adView.loadAd(request);
        }

        // The adapter wraps mComments itself, so it shows exactly what the extractor left in the
        // list.
        ListAdapter adapter = new CommentArrayAdapter (
                getActivity(),
                R.layout.comment_list_item,
                mTextSize,
                mComments
        );
        setListAdapter(adapter);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()); 
        // Example: the default "14" gives 15 dip for both the empty view and the title below.
        final String fontSize = preferences.getString(IPreferences.KEY_FONTSIZE, IPreferences.DEFAULT_FONTSIZE);
        // The empty view may be missing from the layout, hence the null check.
        View phv = getActivity().findViewById(android.R.id.empty);
        if(phv != null) {
            TextView phvtv = ((TextView)phv);
            phvtv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.valueOf(fontSize).floatValue() + 1);
            phvtv.setTypeface(FontFactory.getTypeface(getActivity().getApplication(), getActivity(), false));
            phvtv.setTextColor(ThemeManager.getThemeFgColor(getActivity()));
        }
        View tv = getActivity().findViewById(R.id.articleTitleView);
        if(tv != null) {
            TextView tvv = ((TextView)tv);
            tvv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.valueOf(fontSize).floatValue() + 1);
            tvv.setTypeface(FontFactory.getTypeface(getActivity().getApplication(), getActivity(), false));
        }

    }

	/**
	 * start loading the comments of the article in the background
	 * 
	 */
	protected void populateComments(boolean forceRefresh) {
		// A fresh task is made on every call, since an AsyncTask can be executed only once.
		mCommentTask = new CommentTask();
		// doInBackground reads these by index: article URL, comments URL, feed type as text, then
		// the refresh flag.
		mCommentTask.execute( new String[] { mArticle.getUrl(), mArticle.getCommentsUrl(), Integer.toString(mArticle.getFeedType()), forceRefresh? FORCE_REFRESH : "" } );
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    mHasConn = getActivity().getIntent().getExtras().getBoolean(IPreferences.CONN_MODE);
		View view = inflater.inflate(R.layout.fragment_comment_list, container, false);

		int bgColor = ThemeManager.getThemeBgColor(getActivity());
		view.setBackgroundColor(bgColor);

		return view;
	}

	/**
	 * the views exist by now, so load the comments
	 * and set up the article title
	 * 
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(mArticle != null) {
		    // Shown before the task starts so that handler exists when the first progress update
		    // arrives.
		    showProgressDialog();
		    mHasConn = getActivity().getIntent().getExtras().getBoolean(IPreferences.CONN_MODE);
            populateComments(false);

            final SpannableStringBuilder sb = new SpannableStringBuilder(mArticle.getTitle());
            final StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
            // The bold span covers only the title, not the date and suffix appended after it.
            sb.setSpan(bss, 0, mArticle.getTitle().length(), Spanned.SPAN_COMPOSING);

            sb.append(" " + getActivity().getResources().getString(R.string.published_at) + " " + mArticle.getBriefDate());
            final TextView titleView = (TextView)getActivity().findViewById(R.id.articleTitleView);

            titleView.setTypeface(FontFactory.getTypeface(getActivity().getApplication(), getActivity(), false));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize + 1);
            titleView.setText(sb.append(" - comentarii"));
            // Empty listeners consume clicks on the title and filler views.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing - just to prevent a click
                }
            });

            View sepView = getActivity().findViewById(R.id.fillerView);
            sepView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing - just to prevent a click
                }
            });

            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()); 
            // Set here, before the task finishes, so initializeDisplay hands this size to the
            // adapter; the title size from the line above is replaced with it.
            mTextSize = Float.parseFloat(preferences.getString(IPreferences.KEY_FONTSIZE, IPreferences.DEFAULT_FONTSIZE));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
            int bgColor = ThemeManager.getThemeBgColor(getActivity());
            titleView.setBackgroundColor(bgColor);
            titleView.setTextColor(ThemeManager.getThemeFgColor(getActivity()));
        }
	}

    /**
     * The dialog is built once and reused; each time it is shown again its progress resets to 0
     * and a new handler is bound to it.
     */
    private void showProgressDialog() {
        if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Activare comentarii...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMax(100);
        }

        if(!mProgressDialog.isShowing()) {
            mProgressDialog.setProgress(0);
            mProgressDialog.show();
            handler = new MyProgressHandler(mProgressDialog);
        }
    }

    /**
     * Acts as the extractor's progress listener: listenForProgress runs on the worker thread, and
     * publishProgress moves each bundle to the UI thread for onProgressUpdate.
     */
    public class CommentTask extends AsyncTask<String, Bundle, Void> implements IProgressListener {

        /**
         * Taken on the UI thread when the task is made: once the fragment is detached,
         * getActivity() returns null on the worker thread.
         */
        private final Application app = getActivity().getApplication();

        @Override
        protected void onProgressUpdate(Bundle... values) {
            // Only the first bundle of each update is forwarded.
            Bundle b = values[0];
            Message msg = handler.obtainMessage();
            msg.setData(b);
            handler.sendMessage(msg);
        }

        @Override
        public void listenForProgress(final Bundle b) {
            publishProgress(b);
        }

        @Override
		protected Void doInBackground(String... params) {
			String articleUrl = params[0];
			String commentFeedUrl = params[1];
			int feedType = Integer.valueOf(params[2]);
			String forceRefresh = params[3];

            final ContentResolver cr = app.getContentResolver();
            CommentExtractor ce = new CommentExtractor(cr);

            // Receives the shared mComments list; after it returns, the list's size is recorded as
            // the article's comment count.
            ce.extractOrRetrieve(articleUrl, commentFeedUrl, feedType, 
		        mComments, 
                mHasConn, 
		        this, 
		        true, 
		        PreferenceManager.getDefaultSharedPreferences(app).getBoolean(IPreferences.KEY_SENDLOG, true),
		        forceRefresh.equals(FORCE_REFRESH),
		        app,
		        ((ICharset)app).getCharset());
			
            ArticleDao dao = new ArticleDao(app);
            dao.updateNbComments(articleUrl, mComments.size(), cr);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
            // AsyncTask skips onPostExecute for a cancelled task, so a detached fragment never
            // reaches initializeDisplay from here.
            CommentListFragment.this.initializeDisplay();

            super.onPostExecute(result);
		}
	}
	
	public int getNoResultsStringId() {
		return R.string.no_comments;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu item opens EditPreferences through its attached intent.
        menu.add(getResources().getString(R.string.prefs))
        .setIntent(new Intent(getActivity(), EditPreferences.class))
        .setIcon(R.drawable.ic_menu_preferences)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDetach() {
        if (mCommentTask != null) {
            // Cancelling with interruption keeps onPostExecute from running after the fragment
            // leaves its activity.
            mCommentTask.cancel(true);
        }
        // A cancelled load never brings the dialog to its end, where it would be dismissed.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        ((OnCommentsCountedListener)getActivity()).onCommentsCounted(mComments != null ? mComments.size() : 0);
        
        super.onDetach();
    }

    /**
     * Null until initializeDisplay adds the first banner; that null check guards against a second
     * one.
     */
    private AdView adView;
}
