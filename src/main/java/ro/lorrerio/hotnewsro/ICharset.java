package ro.lorrerio.hotnewsro;

/**
 * Implemented by the application class to supply the charset of its sources.
 */
public interface ICharset {
    public String getCharset();
}
