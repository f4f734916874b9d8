/*
 * Declares one accessor through which an implementing class supplies a code string.
 */
package ro.lorrerio.hotnewsro;

public interface ICrittercism {
    public String getCritterCode();
}
