package repository;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.glossary.Glossary;
import app.page.BookPage;
import app.reader.BookViewState;

/**
 * The pages of the open book, one per page of its document, with the reading time kept in
 * pages.json of the book folder; glossary entries come from glossary.json there when present.
 */
public class PageRepository {
    private static final String TAG = "PageRepository";
    private static PageRepository sInstance;
    private String mPath;
    private ArrayList<BookPage> mPages = new ArrayList<>();
    private ArrayList<Glossary> mGlossaries = new ArrayList<>();

    public static synchronized PageRepository getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PageRepository();
        }
        return sInstance;
    }

    /**
     * Reads the book at this folder; with reload false a book already read from the same folder
     * is kept as it is.
     */
    public PageRepository load(String bookPath, boolean reload) {
        if (!reload && bookPath.equals(mPath)) {
            return this;
        }
        mPath = bookPath;
        mPages = new ArrayList<>();
        BookViewState state = BookViewState.getInstance();
        int count = state.getCore() == null ? 0 : state.getCore().countPages();
        Map<String, Integer> times = read("pages.json", new TypeToken<Map<String, Integer>>() { });
        for (int i = 1; i <= count; i++) {
            BookPage page = new BookPage(i, state.getBook().getBookId());
            if (times != null && times.containsKey(String.valueOf(i))) {
                page.setTimeSpent(times.get(String.valueOf(i)));
            }
            mPages.add(page);
        }
        ArrayList<Glossary> glossaries = read("glossary.json", new TypeToken<ArrayList<Glossary>>() { });
        mGlossaries = glossaries == null ? new ArrayList<>() : glossaries;
        return this;
    }

    public ArrayList<BookPage> getPages() {
        return mPages;
    }

    public ArrayList<Glossary> getGlossaries() {
        return mGlossaries;
    }

    /** Writes each page's reading time to pages.json. */
    public void save() {
        Map<String, Integer> times = new HashMap<>();
        for (BookPage page : mPages) {
            times.put(String.valueOf(page.getPageId()), page.getTimeSpent());
        }
        try (Writer out = new FileWriter(new File(mPath, "pages.json"))) {
            new Gson().toJson(times, out);
        } catch (Exception e) {
            Log.w(TAG, "pages not saved", e);
        }
    }

    private <T> T read(String name, TypeToken<T> type) {
        File file = new File(mPath, name);
        if (!file.exists()) {
            return null;
        }
        try (Reader in = new FileReader(file)) {
            return new Gson().fromJson(in, type.getType());
        } catch (Exception e) {
            Log.w(TAG, name + " unreadable", e);
            return null;
        }
    }
}
