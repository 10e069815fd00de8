package glossary;

import android.app.AlertDialog;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.glossary.Glossary;
import app.reader.BookViewState;

/**
 * Shows a glossary entry of the open book over the reader page that holds its link.
 */
public class GlossaryManager {
    private static WeakReference<Context> sContext = new WeakReference<>(null);

    /** The screen glossary entries open on; a page's links set it when they are made. */
    public static void setContext(Context context) {
        sContext = new WeakReference<>(context);
    }

    /** Opens the entry whose id (or term) is given; an unknown one shows nothing. */
    public static void showGlossary(String id) {
        Context context = sContext.get();
        ArrayList<Glossary> list = BookViewState.getInstance().getBook().getGlossaryList();
        if (context == null || list == null) {
            return;
        }
        for (Glossary entry : list) {
            if (id.equals(entry.getId()) || id.equalsIgnoreCase(entry.getWord())) {
                new AlertDialog.Builder(context).setTitle(entry.getWord()).setMessage(entry.getMeaning())
                        .setPositiveButton(android.R.string.ok, null).show();
                return;
            }
        }
    }
}
