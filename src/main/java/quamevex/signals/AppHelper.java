/*
 * Wraps the app's preference stores, together with the intents and the dialog that both web pages
 * trigger. String and int values go to the my_lib store, favorites are read from list_save, where
 * the fragments' bridges write them under list_<id> keys, and boolean flags come from the cross
 * store. Each call opens its store by name from the held context, so an instance caches no values.
 */
package quamevex.signals;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import java.util.Map;

public class AppHelper {
    /**
     * Store name used only by getPrefState.
     */
    private String prefName = "cross";
    /**
     * Must be able to start activities and show dialogs; the fragments pass their own getContext.
     */
    private Context context;

    AppHelper(Context context) {
        this.context = context;
    }

    public void setIntPref(String key, int value) {
        SharedPreferences prefs = this.context.getSharedPreferences("my_lib", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void setStringPref(String key, String value) {
        SharedPreferences prefs = this.context.getSharedPreferences("my_lib", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public int getIntPref(String key) {
        SharedPreferences prefs = this.context.getSharedPreferences("my_lib", Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    public String getStringPref(String key) {
        SharedPreferences prefs = this.context.getSharedPreferences("my_lib", Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    // Joins the saved favorite ids, each with the given prefix, into a comma-separated list.
    public String getFavoriteList(String prefix) {
        SharedPreferences prefs = context.getSharedPreferences("list_save", Context.MODE_PRIVATE);
        Map<String, ?> map = prefs.getAll();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            // Keys without the list_ prefix are skipped. replace removes every list_ in the key,
            // so list_12 gives 12; with prefix #symbol_ and saved ids 3 and 12 this builds
            // #symbol_3,#symbol_12, in the map's iteration order.
            if (key.startsWith("list_")) {
                key = key.replace("list_", "");
                sb.append(prefix).append(key).append(",");
            }
        }
        // The regex removes only the one trailing comma; with no favorites the result is an empty
        // string.
        return sb.toString().replaceAll(",$", "");
    }

    public boolean getPrefState(String key) {
        SharedPreferences prefs = this.context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    /**
     * Tries the store app link first and switches to the web page only when no activity handles
     * it. The thank-you toast is shown in both cases.
     */
    void rateApp() {
        String packageName = this.context.getPackageName();
        String targetUrl = "market://details?id=" + packageName;
        try {
            this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
        } catch (ActivityNotFoundException e) {
            String url = "http://play.google.com/store/apps/details?id=" + packageName;
            this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        Toast.makeText(this.context, "Thank you for your Rating", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens url with any app that handles it, and falls back to targetUrl only when no activity
     * matches.
     */
    void openLink(String url, String targetUrl) {
        try {
            this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
        }
    }

    void shareApp() {
        String url = "http://play.google.com/store/apps/details?id=" + this.context.getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out this app at: \n\n" + url);
        sendIntent.setType("text/plain");
        this.context.startActivity(Intent.createChooser(sendIntent, "Choose One"));
    }

    /**
     * Built and shown at once; the Close button and cancelling both just dismiss it, with no
     * callback.
     */
    public void showMessage(String errorMsg, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, -1);
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setMessage(errorMsg);
        builder.setPositiveButton("Close", null);
        builder.show();
    }
}
