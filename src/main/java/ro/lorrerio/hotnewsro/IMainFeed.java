package ro.lorrerio.hotnewsro;

import java.util.HashMap;

import ro.lorrerio.hotnewsro.datamodel.Feed;

/**
 * Implemented by the application class to supply the feeds of its edition, keyed by feed name.
 */
public interface IMainFeed {
    public HashMap<String, Feed> getFeedList();

    public boolean allowsFacebook();
}
