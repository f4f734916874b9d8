/*
 * Turns a caught storage or network exception into a Romanian message and shows it in a dialog on
 * a given activity. Each constructor sets the message and decides whether the user gets a
 * "continue anyway" button. The caller then calls process, which shows the dialog and clears
 * canContinue. Choosing to give up finishes that activity.
 */
package ro.lorrerio.hotnewsro.datamodel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDiskIOException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ErrorProcessor {

	private String mesg;
	/**
	 * Whether process adds the positive "continue anyway" button; the negative button is always
	 * added.
	 */
	private boolean showOk = false;
	/**
	 * True until process runs, and false from then on, whichever button the user presses.
	 */
	private boolean canContinue = true;

	
	/**
	 * Handles disk I/O problems
	 */
	public ErrorProcessor(SQLiteDiskIOException sqE) {
		mesg = "Probleme cu cardul sau memoria. Este recomandata reinitializarea aplicatiei.";
		showOk = true;
	}
	
	/**
	 * An address that does not answer, and any other network failure such as a reset connection or
	 * a malformed address.
	 */
	public ErrorProcessor(IOException ioE, String requestedUrl) {
		mesg = "Probleme de retea? Adresa " + requestedUrl + " nu raspunde.";
		showOk = true;
	}

	/**
	 * SocketTimeoutException and UnknownHostException are subclasses of IOException, and Java
	 * picks an overload by static type. A timeout held in a variable declared as IOException
	 * therefore gets the generic IOException message.
	 */
	public ErrorProcessor(SocketTimeoutException toE, String requestedUrl) {
		mesg = "Probleme de retea? Dureaza prea mult conectarea la " + requestedUrl;
		showOk = true;
	}
	
	public ErrorProcessor(UnknownHostException uE, String requestedUrl) {
		mesg = "Probleme de DNS? Adresa " + requestedUrl + " nu poate fi gasita.";
		// A host that cannot be found offers no way to continue, only the button that finishes the
		// activity.
		showOk = false;
	}

	public void process(Activity caller) {
		AlertDialog.Builder errDialog = new AlertDialog.Builder(caller);
		errDialog.setTitle("A aparut o eroare");
		// Cleared before the dialog is shown, so canContinue returns false even if showing the
		// dialog fails.
		canContinue = false;
		
		errDialog.setMessage(mesg);
		
		if ( showOk )
			errDialog.setPositiveButton("Vreau totusi sa continui", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {	
				}
			});
		errDialog.setNegativeButton("Renunt si incerc mai tarziu", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				caller.finish();
			}
		});
		
		// Any exception from show is swallowed, so process returns normally even if no dialog
		// appears.
		try { errDialog.show(); } catch (Exception r) {}
		
	}

	public boolean canContinue() {
		return canContinue;
	}
}
