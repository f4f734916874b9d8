/*
 * Declares one boolean query, isInviteable, that implementing classes answer.
 */
package ro.lorrerio.hotnewsro;

public interface IInviteable {
    public boolean isInviteable();
}
