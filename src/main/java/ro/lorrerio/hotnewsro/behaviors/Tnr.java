/*
 * Fills the article list with the base class's commonBasicRss, then removes articles whose full
 * URL ends in five digits. processFullUrl derives each comments URL by appending "?act=rss", and
 * parseComments reads that comments RSS into Comment objects. parseArticle runs parseReadab and
 * then trims the readable HTML between two page markers, wrapping what is left in html and body
 * tags.
 */
package ro.lorrerio.hotnewsro.behaviors;

import android.content.ContentResolver;
import android.content.Context;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

import ro.lorrerio.hotnewsro.behaviors.base.ABehavior;
import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.datamodel.Comment;
import ro.lorrerio.hotnewsro.datamodel.PhotoInfo;

public class Tnr extends ABehavior {

	@Override
	public void parseFeed(ArrayList<Article> arrArticles, String ctnt,
			int feedType, ContentResolver cr, boolean showImages, Context context) throws IOException {
		commonBasicRss(arrArticles, ctnt, feedType);
		Iterator<Article> iterator = arrArticles.iterator();
		while (iterator.hasNext()) {
			Article a = iterator.next();
			// An article is removed when the last five characters of its full URL are all digits:
			// one ending "/12345" goes, one ending "/a1234" stays. A full URL shorter than five
			// characters throws StringIndexOutOfBoundsException. Iterator.remove is used so the
			// list can shrink during the loop.
			if (Character.isDigit(a.getFullUrl().charAt(a.getFullUrl().length() - 1)) &&
					Character.isDigit(a.getFullUrl().charAt(a.getFullUrl().length() - 2)) &&
					Character.isDigit(a.getFullUrl().charAt(a.getFullUrl().length() - 3)) &&
					Character.isDigit(a.getFullUrl().charAt(a.getFullUrl().length() - 4)) &&
					Character.isDigit(a.getFullUrl().charAt(a.getFullUrl().length() - 5))) {
				iterator.remove();
			}
		}
	}

	@Override
	public void parseArticle(Article a, String content, boolean skipPhotoVideo) {
		parseReadab(a, content);

		// Needs parseReadab to have set raw content, or indexOf throws on null. The start marker
		// is used only when found past index 0, and then everything from it onward is kept. The
		// banner marker cuts off the tail. Example: "X<p class=\"cleared\"/>T<div
		// class=\"bannergroup_banner\">Y" becomes "<html><body><p
		// class=\"cleared\"/>T</body></html>".
		String cnt = a.getRawContent();
		int pos = cnt.indexOf("<p class=\"cleared\"/>");
		if(pos > 0) {
			cnt = "<html><body>".concat(cnt.substring(pos));
		}
		pos = cnt.indexOf("<div class=\"bannergroup_banner\">");
		if(pos > 0) {
			cnt = cnt.substring(0,pos).concat("</body></html>");
		} 
		a.setRawContent(cnt);
	}
	
	/**
	 * comments must be non-null, since it is cleared at once. Every <item> needs <description> and
	 * <pubDate>, or get(0) throws and the comments parsed so far stay in the list.
	 */
	@Override
	public void parseComments(ArrayList<Comment> comments, String ctnt) {
		Document doc;
		doc = Jsoup.parse(ctnt, "http://www.timesnewroman.ro/", Parser.xmlParser());
		comments.clear();
		String s; Elements titles;
		
		if(doc!=null) {
			Elements cmnts = doc.select("item");
			Iterator<Element> i = cmnts.iterator();
			while(i.hasNext()) {
				Element e = i.next();
				
				titles = e.getElementsByTag("title");
				if(titles.size()>0) {
					s = titles.get(0).text().replace("<![CDATA[", "").replace("]]>", "").trim();
				} else {
					s = "...";
				}
				// CDATA markers are stripped from the description just as from the title.
				String content = 
						e.getElementsByTag("description")
						.get(0).text().replace("<![CDATA[", "").replace("]]>", "").trim();
				Comment crtComment = new Comment();
				crtComment.setTitle(s);
				crtComment.setContent(content);
				crtComment.setDate(e.getElementsByTag("pubDate").get(0).text());
				comments.add(crtComment);
			}
		}
	}
	
	@Override
	public PhotoInfo parsePhotoGallery(String photoContent) {
		return null;
	}

	@Override
	public String getScraperUrl(String url) {
		String s=null;
		try {
			// The one-argument URLEncoder.encode uses the platform default charset. Any exception
			// is swallowed, and the method then returns null.
			s = "http://scraper.example/art/stiri?id=".concat(URLEncoder.encode(mcrypt.encrypt(url)));
		} catch (Exception e) {}
		return s;
	}

	@Override
	public boolean isValidArticle(Article a) {
		// An article also needs a comments URL, which processFullUrl sets whenever it is called.
		return 
			a.getTitle() != null && a.getFullUrl() != null && a.getCommentsUrl() !=null;
	}

	/**
	 * u must be non-null, because concat would throw. The comments URL is u followed by
	 * "?act=rss", which parseComments can read as RSS.
	 */
	@Override
	public boolean processFullUrl(Article a, String u) {
		a.setUrl(u);
		a.setFullUrl(u);
		a.setCommentsUrl(u.concat("?act=rss"));
		return true;
	}	

}
