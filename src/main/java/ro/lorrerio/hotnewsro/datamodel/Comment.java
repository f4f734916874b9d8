/*
 * Feed comment built on the ABaseContent fields. It renders as a bold title, a published-at line
 * and an HTML-rendered body, and it sorts newest first.
 */
package ro.lorrerio.hotnewsro.datamodel;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ro.lorrerio.hotnewsro.HRApplication;
import ro.lorrerio.hotnewsro.R;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment extends ABaseContent implements Comparable<Comment> {
    public SpannableStringBuilder getBrief() {
            // Title and content must be non-null, since the span length and Html.fromHtml use them
            // directly.
            SpannableStringBuilder ssb = new SpannableStringBuilder(title);
            ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, title.length(), Spanned.SPAN_COMPOSING);

            String pubDate = getBriefDate();
            String str = " "
                    .concat(HRApplication.sGetResources().getString(R.string.published_at)).concat(" ")
                    .concat(pubDate)
                    .concat("\n");
            ssb.append(str).append(Html.fromHtml(content));
            return ssb;
    }

    public boolean isValid(){
        return true;
    }

    @Override
    public int compareTo(Comment another) {
        // The negated date comparison puts later dates first; when either date is null, the pair
        // compares as equal.
        return date != null && another.date != null ? -date.compareTo(another.date) : 0;
    }
}
