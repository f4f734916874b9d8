/*
 * Renders Comment items as list rows, each a LinearLayout whose first child, inflated from the
 * given layout, must be a TextView. That TextView shows the comment's brief in the app font and
 * theme foreground colour, sized one dip above the configured size.
 */
package ro.lorrerio.hotnewsro.fragments;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ro.lorrerio.hotnewsro.behaviors.base.ThemeManager;
import ro.lorrerio.hotnewsro.datamodel.Comment;
import ro.lorrerio.hotnewsro.hygiene.FontFactory;

public class CommentArrayAdapter extends ArrayAdapter<Comment> {

	private float mTextSize;
	private Activity mParent; 
	private int mResource;

	public CommentArrayAdapter(Activity parentActivity, int resource,
			float textSize, List<Comment> items) {
		super(parentActivity, resource, items);
		mResource = resource;
		mParent = parentActivity;
		mTextSize = textSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = getItem(position);
		LinearLayout newView;

		// Only new rows inflate mResource into a fresh LinearLayout. Recycled rows are cast back
		// as they are, so convertView must be a row this adapter created.
		if (convertView == null) {
			newView = new LinearLayout(mParent);
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(mResource, newView, true);
		}
		else {
			newView = (LinearLayout)convertView;
		}

		// Text, font, size and colour are set on every call, so a recycled row shows the current
		// comment and theme.
		TextView commentView = (TextView) newView.getChildAt(0);
		commentView.setText(comment.getBrief());
		commentView.setTypeface(FontFactory.getTypeface(mParent.getApplication(),mParent, false));
		// A textSize of 14 gives 15dip.
		commentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize+1);
		int col = ThemeManager.getThemeFgColor(mParent);
		commentView.setTextColor(col);

		return newView;
	}
}
