/*
 * Binds articles into list rows, each a RelativeLayout wrapping the inflated item layout, with a
 * ViewHolder in its tag caching the title and thumbnail views. getView merges the in-memory
 * article with its database row (read flag and stored main photo), colours the row by read state
 * and loads a 97x60 thumbnail through Picasso, either from the network or from the cache only. A
 * click on the row hides the fragment's ad and passes the article and the scrape flag to the
 * hosting activity, which must implement OnArticleSelectedListener.
 */
package ro.lorrerio.hotnewsro.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.List;

import ro.lorrerio.hotnewsro.NewsActivity;
import ro.lorrerio.hotnewsro.OnArticleSelectedListener;
import ro.lorrerio.hotnewsro.R;
import ro.lorrerio.hotnewsro.behaviors.base.ABehavior;
import ro.lorrerio.hotnewsro.behaviors.base.ThemeManager;
import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.datamodel.MainPhoto;
import ro.lorrerio.hotnewsro.hygiene.FontFactory;
import ro.lorrerio.hotnewsro.providers.AbstractHRProvider;
import ro.lorrerio.hotnewsro.providers.ArticleDao;

public class ArticleArrayAdapter extends ArrayAdapter<Article> {
  private int mResource;
  private float mTextSize;
  private ArticleListFragment mParentFragment;
  private boolean mShowImages;
  /**
   * Passed unchanged to onArticleSelected on every row click.
   */
  private boolean mScrape;

  public ArticleArrayAdapter(ArticleListFragment parentFragment, int resource, float textSize,
      boolean showImages, List<Article> objects, boolean scrape) {
    super(parentFragment.getActivity(), resource, objects);
    mParentFragment = parentFragment;
    mTextSize = textSize;
    mResource = resource;
    mShowImages = showImages;
    mScrape = scrape;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final Article a;

    // An out-of-range position or a null item gives a null view instead of a row.
    try {
      a = getItem(position);
    } catch (Exception e) {
      return null;
    }

    if (a == null) {
      return null;
    }

    ViewHolder holder;

    if (convertView == null) {
      // The item layout is inflated into this wrapper with attachToRoot true, so it becomes child
      // 0, which the listener code below relies on.
      convertView = new RelativeLayout(getContext());
      String inflater = Context.LAYOUT_INFLATER_SERVICE;
      LayoutInflater vi;
      vi = (LayoutInflater) getContext().getSystemService(inflater);
      vi.inflate(mResource, (RelativeLayout) convertView, true);

      holder = new ViewHolder();
      holder.tv = (TextView) convertView.findViewById(R.id.articleTitle);
      // Titles are drawn one dip larger than the configured text size.
      holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize + 1);
      holder.mi = (ImageView) convertView.findViewById(R.id.articleMainPhoto);
      holder.tv.setTypeface(FontFactory.getTypeface(mParentFragment.getActivity().getApplication(),
          mParentFragment.getActivity(), false));
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }


    // The listener goes on the inflated child, not the wrapper, and is set again on every call
    // because a recycled row may now show another article.
    View realView = ((RelativeLayout) convertView).getChildAt(0);
    addListener(realView, a);


    boolean read = a.isRead();
    String imgURL = null;

    if (mShowImages && a.getMainPhoto() != null && a.getMainPhoto().getMainPhotoUrl() != null) {
      imgURL = a.getMainPhoto().getMainPhotoUrl();
    }
    
    ContentResolver cr = mParentFragment.getActivity().getContentResolver();
    Cursor c;
    ArticleDao dao = new ArticleDao(mParentFragment.getActivity().getApplication());
    try {
      c = dao.getArticleCursor(a.getUrl(), cr);
    } catch (SQLiteDiskIOException e) {
      c = null;
    }

    // Without a database row the in-memory read flag stands, and the article is stored only when
    // it has raw content.
    if ((c != null) && c.moveToFirst()) {
      // found cursor for this article in DB
      int read_t = c.getInt(AbstractHRProvider.READ_COLUMN);
      // An article counts as read if either the stored read flag is 1 or the in-memory
      // flag is set.
      if ((read_t == 1) || read) {
        read = true;
      } else {
        read = false;
      }

      String imgSer;
      if (mShowImages) {
        imgSer = c.getString(AbstractHRProvider.MAINPHOTO_COLUMN);
      } else {
        imgSer = null;
      }

      // A stored photo replaces the feed's photo URL; if it fails to deserialize, the feed URL is
      // kept. Nothing is read when images are off.
      if ((imgSer != null) && (imgSer.length() > 0)) {
        try {
          imgURL = MainPhoto.fromString(imgSer).getMainPhotoUrl();
        } catch (ClassNotFoundException e) {
        } catch (StreamCorruptedException e) {
        } catch (IOException e) {
        }
      }

    } else {
      // either no such article, or scary stuff
      // -> we check if such scary stuff with raw content
      if (a.hasRawContent()) {
        dao.insertArticle(a, cr);
      }
      
    }

    // The cursor is closed before any view is touched, on every path, including a cursor with no
    // rows.
    if (c != null) {
      c.deactivate();
      c.close();
    }

    // The unread state is passed in, so the brief title can differ between read and unread rows.
    holder.tv.setText(a.getBriefTitle(!read));

    int bgColor;
    if (read) {
      bgColor = ThemeManager.getThemeReadBgColor(mParentFragment.getActivity());
      convertView.setBackgroundColor(bgColor);
      holder.tv.setBackgroundColor(bgColor);
      holder.tv.setTextColor(ThemeManager.getThemeFgColor(mParentFragment.getActivity()));
      holder.mi.setBackgroundColor(bgColor);
    } else {
      bgColor = ThemeManager.getThemeBgColor(mParentFragment.getActivity());
      convertView.setBackgroundColor(bgColor);
      holder.tv.setBackgroundColor(bgColor);
      holder.tv.setTextColor(ThemeManager.getThemeFgColor(mParentFragment.getActivity()));
      holder.mi.setBackgroundColor(bgColor);
    }

    // Hidden first so that a recycled row does not keep the previous article's thumbnail when this
    // one has none or its load fails.
    holder.mi.setVisibility(View.GONE);

    // URLs of four characters or fewer count as missing.
    if ((imgURL != null) && (imgURL.length() > 4)) {
      holder.mi.setVisibility(View.VISIBLE);
      final ViewHolder holderLambda = holder;
      String newsURL = imgURL;


      // The URL is rewritten to request a 97x60 thumbnail: feed type 7 fills a [SIZE] placeholder,
      // focus.de URLs swap their size pairs (for example Ax80,120x80 becomes Ax60,97x60), and
      // anything outside the thumbs path shown goes through getSignedThumb.
      if (a.getFeedType() == 7) {
        newsURL = newsURL.replace("[SIZE]", "97x60");
      } else if (imgURL.contains("focus.de")) {
        newsURL =
            newsURL.replace("Ax80,120x80", "Ax60,97x60").replace("120xA,120x80", "97xA,97x60");
      } else if (!imgURL.contains("http://1077149830.rsc.cdn77.org/thumbs/")){
        newsURL = ABehavior.getSignedThumb("97x60", imgURL);
      }

      // When READ_ONLINE is off, Picasso may only use its cache, so an uncached thumbnail fails
      // and is hidden.
      if (NewsActivity.READ_ONLINE) {
        Picasso.with(getContext()).load(newsURL).resize(97, 60)
            .into(holder.mi, new Callback() {

              @Override
              public void onSuccess() {

              }

              @Override
              public void onError() {
                // The holder captured at bind time is hidden; since the view may have been
                // recycled by then, this acts on whatever row currently owns it.
                holderLambda.mi.setVisibility(View.GONE);
              }
            });
      } else {
        Picasso.with(getContext()).load(newsURL).networkPolicy(NetworkPolicy.OFFLINE)
            .resize(97, 60).into(holder.mi, new Callback() {
              @Override
              public void onSuccess() {

              }

              @Override
              public void onError() {
                holderLambda.mi.setVisibility(View.GONE);
              }
            });
      }
    }

    return convertView;
  }

  private void addListener(View row, final Article a) {

    final OnArticleSelectedListener callback;
    try {
      // The cast fails when the activity does not implement the interface; the rethrown exception
      // names the activity.
      callback = (OnArticleSelectedListener) mParentFragment.getActivity();
      row.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (mParentFragment != null) {
            mParentFragment.hideAd();
          }
          callback.onArticleSelected(a, mScrape);
        }
      });
    } catch (ClassCastException e) {
      throw new ClassCastException(mParentFragment.getActivity().toString()
          + " must implement OnArticleSelectedListener");
    }
  }


  static class ViewHolder {
    TextView tv;
    ImageView mi;
  }

}
