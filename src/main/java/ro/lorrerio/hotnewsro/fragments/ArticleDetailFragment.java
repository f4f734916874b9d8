/*
 * populateArticle shows a progress dialog and starts an ArticleTask. Off the UI thread, the task
 * extracts or retrieves the content, stores the article and marks it read, and it feeds download
 * progress to the dialog through a handler. onPostExecute then renders the decorated HTML and
 * rebuilds the comments and video buttons. Loading needs the view to exist, so onActivityCreated
 * and changeArticleAndInitialize are the ways in. The host activity is cast to
 * OnArticleReadListener, OnCommentsSelectedListener and OnVideoSelectedListener, and its
 * application to ICharset, so they must implement those interfaces.
 */
package ro.lorrerio.hotnewsro.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ro.lorrerio.hotnewsro.BaseMainActivity;
import ro.lorrerio.hotnewsro.ICharset;
import ro.lorrerio.hotnewsro.OnArticleReadListener;
import ro.lorrerio.hotnewsro.OnCommentsSelectedListener;
import ro.lorrerio.hotnewsro.OnVideoSelectedListener;
import ro.lorrerio.hotnewsro.R;
import ro.lorrerio.hotnewsro.behaviors.base.ThemeManager;
import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.extractors.ArticleExtractor;
import ro.lorrerio.hotnewsro.hygiene.IPreferences;
import ro.lorrerio.hotnewsro.hygiene.IProgressListener;
import ro.lorrerio.hotnewsro.hygiene.MyProgressHandler;
import ro.lorrerio.hotnewsro.providers.ArticleDao;

/**
 * Shows one article in a WebView, with its comments and videos offered above it. The hosting
 * activity is told when the article is read, and handles the comments and videos chosen here.
 */
@SuppressLint("ValidFragment")
public class ArticleDetailFragment extends Fragment {

    /**
     * The article shown last, so the list can select it again when the activity is reloaded.
     */
    public static Article CRT_ARTICLE = null;

    /**
     * The same size goes to both content processing and decoration, so both steps ask for the same
     * image URLs.
     */
    private static final String THUMB_SIZE = "300px";

    private Article mArticle;
    /**
     * Read once in onCreateView from the launching intent and passed to the extractor on every
     * load.
     */
    private boolean mHasConn;
    /**
     * Kept so that onDetach can cancel a load that is still running.
     */
    private ArticleTask mArticleTask;
    /**
     * Created once and reused; each new show starts it again at 0.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Replaced each time the dialog is shown, so progress messages reach the dialog that is
     * currently on screen.
     */
    protected Handler handler;

    /**
     * required empty constructor for Views and Fragments
     */
    public ArticleDetailFragment() { }

    /**
     * A fragment recreated by the system goes through the empty constructor instead, so it starts
     * with no article.
     */
    public ArticleDetailFragment(Article article) {
        mArticle = article;
    }

    public Article getArticle() {
        return mArticle;
    }

    /**
     * A null article clears the pane.
     */
    public void setArticle(Article article) {
        mArticle = article;
        // A non-null article is not loaded here; that happens only through populateArticle.
        if (article == null && getView() != null) {
            ((WebView) getView().findViewById(R.id.articleWebView)).loadUrl("about:blank");
            updateActions();
        }
    }

    /**
     * Shows another article in this fragment and loads it.
     */
    public void changeArticleAndInitialize(Article article) {
        setArticle(article);
        populateArticle();
    }

    /**
     * The count reported when the comments close.
     */
    public void setCommentCount(int cc) {
        if (mArticle != null) {
            mArticle.setCommentCount(cc);
            if (getView() != null) {
                updateActions();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getExtras() is null when the intent has no extras, so the activity must be started with
        // CONN_MODE set.
        mHasConn = getActivity().getIntent().getExtras().getBoolean(IPreferences.CONN_MODE);
        View view = inflater.inflate(R.layout.fragment_article_detail, container, false);
        view.setBackgroundColor(ThemeManager.getThemeBgColor(getActivity()));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until now because populateArticle does nothing before the view exists.
        populateArticle();
    }

    @Override
    public void onStop() {
        if (mProgressDialog != null) {
            // The dialog is dismissed so it does not outlive the visible fragment. The task itself
            // is cancelled only in onDetach.
            mProgressDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDetach() {
        if (mArticleTask != null) {
            // cancel(true) interrupts the background thread and makes AsyncTask skip
            // onPostExecute, so display never runs for a detached fragment.
            mArticleTask.cancel(true);
        }
        super.onDetach();
    }

    private void populateArticle() {
        // The task ends in display, which reads the WebView from the view, so both an article and
        // a view are needed.
        if (mArticle != null && getView() != null) {
            showProgressDialog();
            mArticleTask = new ArticleTask();
            mArticleTask.execute(mArticle);
        }
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            // The dialog cannot be cancelled, so the back key does not dismiss it during a
            // download.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Descarc articolul...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMax(100);
        }
        // The dialog is reset and gets a new handler only when it is not already showing. A second
        // load started while one runs keeps the same dialog and handler.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setProgress(0);
            mProgressDialog.show();
            handler = new MyProgressHandler(mProgressDialog);
        }
    }

    /**
     * The comments entry, with the count once known, unless the feed type has no comments or the
     * article no comments URL; then one entry per video.
     */
    private void updateActions() {
        LinearLayout actions = (LinearLayout) getView().findViewById(R.id.articleActions);
        Button comments = (Button) actions.findViewById(R.id.btnComments);
        // Removes every child after the first, which are the video buttons from an earlier call,
        // so repeated calls rebuild the row instead of piling buttons up.
        actions.removeViews(1, actions.getChildCount() - 1);
        // The button is hidden first so an article without comments does not keep the previous
        // article's button.
        comments.setVisibility(View.GONE);
        if (mArticle == null) {
            return;
        }
        int fgColor = ThemeManager.getThemeFgColor(getActivity());
        int bColor = ThemeManager.getThemeReadBgColor(getActivity());
        if (mArticle.getCommentsUrl() != null && !BaseMainActivity.NOCOMMENT_LIST.contains(mArticle.getFeedType())) {
            int cc = mArticle.getCommentCount();
            // A negative count means not yet known and shows the bare label; a count of 5 appends
            // " (5)".
            comments.setText(getString(R.string.comments).concat(cc >= 0 ? " (" + cc + ")" : ""));
            comments.setTextColor(fgColor);
            comments.setBackgroundColor(bColor);
            comments.setVisibility(View.VISIBLE);
            comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OnCommentsSelectedListener) getActivity()).onCommentsSelected(mArticle);
                }
            });
        }
        if (mArticle.hasVideo()) {
            ArrayList<String> videos = mArticle.getVideoInfo().getVideoUrls();
            for (int i = 0; i < videos.size(); i++) {
                // Copied to a final local so each listener keeps its own URL. Buttons are numbered
                // from 1, so the second video shows the video label followed by 2.
                final String videoUrl = videos.get(i);
                Button b = new Button(getActivity());
                b.setText(getString(R.string.video).concat(" ").concat(Integer.toString(i + 1)));
                b.setTextColor(fgColor);
                b.setBackgroundColor(bColor);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OnVideoSelectedListener) getActivity()).onVideoSelected(videoUrl);
                    }
                });
                actions.addView(b);
            }
        }
    }

    private void display(Article a) {
        CRT_ARTICLE = a;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean showImages = prefs.getBoolean(IPreferences.KEY_SHOWIMAGES, true);
        WebView wv = (WebView) getView().findViewById(R.id.articleWebView);
        wv.setBackgroundColor(ThemeManager.getThemeBgColor(getActivity()));
        // The font size is stored as a string and may hold a decimal. parseFloat followed by the
        // int cast truncates it, so "14.5" gives 14, and a non-numeric value throws.
        wv.getSettings().setDefaultFontSize((int) Float.parseFloat(prefs.getString(IPreferences.KEY_FONTSIZE, IPreferences.DEFAULT_FONTSIZE)));
        // The content is processed with the same thumbnail size and then decorated with the title
        // and the showImages choice.
        String html = a.getDecoratedContent(a.processContentForDisplay(getActivity(), THUMB_SIZE), a.getTitle(), getActivity(), showImages, THUMB_SIZE);
        // Using the article's full URL as the base lets relative links and images resolve against
        // the source page.
        wv.loadDataWithBaseURL(a.getFullUrl(), html, "text/html", "UTF-8", null);
        updateActions();
        ((OnArticleReadListener) getActivity()).onArticleRead(a);
    }

    /**
     * Loads the article (stored row or scrape) and stores it marked read, off the UI thread.
     */
    public class ArticleTask extends AsyncTask<Article, Bundle, Article> implements IProgressListener {

        @Override
        protected void onProgressUpdate(Bundle... values) {
            // Runs on the UI thread and hands the bundle to the handler made for the current
            // dialog.
            Message msg = handler.obtainMessage();
            msg.setData(values[0]);
            handler.sendMessage(msg);
        }

        @Override
        public void listenForProgress(Bundle b) {
            // Called by the extractor on the background thread; publishProgress carries the bundle
            // over to onProgressUpdate on the UI thread.
            publishProgress(b);
        }

        @Override
        protected Article doInBackground(Article... params) {
            // Only the first argument is read; populateArticle passes exactly one.
            Article a = params[0];
            // The activity is read from the background thread, so these calls need the fragment to
            // stay attached while the task runs.
            ContentResolver cr = getActivity().getContentResolver();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // This task is passed as the progress listener, so the extractor's progress flows
            // through publishProgress to the dialog.
            new ArticleExtractor(cr).extractOrRetrieve(a, mHasConn, false,
                    prefs.getBoolean(IPreferences.KEY_SHOWIMAGES, true), this, true, false,
                    getActivity().getApplication(), ((ICharset) getActivity().getApplication()).getCharset());
            // The article is flagged read before storing, so an inserted row is already read.
            // markAsRead still runs either way, which covers rows stored earlier.
            a.setRead(true);
            ArticleDao dao = new ArticleDao(getActivity().getApplication());
            // The article is inserted only when missing, so reopening an article does not add a
            // duplicate row.
            if (!dao.isArticleStored(a, cr)) {
                dao.insertArticle(a, cr);
            }
            dao.markAsRead(a, cr);
            return a;
        }

        @Override
        protected void onPostExecute(Article a) {
            // a newer article may have been chosen meanwhile
            if (getActivity() != null && a == mArticle) {
                display(a);
            }
        }
    }
}
