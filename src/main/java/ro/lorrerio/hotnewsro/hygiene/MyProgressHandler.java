/*
 * Applies progress messages to a ProgressDialog, reading "prog_value" and "prog_text" from each
 * message bundle.
 */
package ro.lorrerio.hotnewsro.hygiene;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

public class MyProgressHandler extends Handler {
    private ProgressDialog dialog;
    public MyProgressHandler(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void handleMessage(Message msg) {
        // A bundle without "prog_value" yields 0.
        int val = msg.getData().getInt("prog_value");
        String text = msg.getData().getString("prog_text");
        // "-" or null leaves the message unchanged; example: a 40-character text becomes its first
        // 27 characters plus "...", 30 in all.
        if(!"-".equals(text) && text != null) this.dialog.setMessage(text.length() > 30 ? text.substring(0, 27) + "..." : text);
        // -1 carries no value, and a smaller value never moves the bar back.
        if(val != -1) {
            if(val > dialog.getProgress()) {
                this.dialog.setProgress(val);
            }
        }
        // A value of 99 or more closes the dialog; an IllegalArgumentException from dismiss is
        // ignored.
        if(val >= 99) {
            try {
                this.dialog.dismiss();
            } catch (IllegalArgumentException ignored) {}
        }
    }
}
