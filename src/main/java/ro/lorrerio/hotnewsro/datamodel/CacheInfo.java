/*
 * Plain holder for the time data was cached and for whether the current copy came from the cache,
 * which starts as false.
 */
package ro.lorrerio.hotnewsro.datamodel;

import java.util.Date;

/**
 * Hold time related Stuff
 */
public class CacheInfo {
    private Date cacheDate;
    private boolean fromCache = false;

    public Date getCacheDate() {
        return cacheDate;
    }

    public void setCacheDate(Date cacheDate) {
        this.cacheDate = cacheDate;
    }


    public void setFromCache(boolean b) {
        fromCache = b;
    }

    public boolean getFromCache(){
        return fromCache;
    }
}
