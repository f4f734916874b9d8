/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package ro.lorrerio.hotnewsro.hygiene;

public class UnknownURLException extends RuntimeException {
    public UnknownURLException(String msg) {
       super(msg);
    }

    private static final long serialVersionUID = 212219646795095727L;
    
}
