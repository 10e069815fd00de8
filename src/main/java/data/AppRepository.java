package data;

import android.content.Context;
import android.os.AsyncTask;

import com.quanenia.mtroboassessment.R;

import app.course.CourseDatabaseManager;
import app.course.StudentDatabaseManager;

/**
 * Entry point to the product's course database (getDatabase, openDatabase and getProductDb with a
 * create flag) and to the student database (the one-argument getters).
 */
public class AppRepository {
    private final Context context;

    private AppRepository(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Holds nothing but the context; the databases behind it are the managers' own singletons. */
    public static AppRepository getInstance(Context context) {
        return new AppRepository(context);
    }

    /** create true opens the named database afresh; false keeps the one already open. */
    public CourseDatabaseManager getDatabase(String name, boolean create) {
        return CourseDatabaseManager.getInstance(context, name, create);
    }

    public CourseDatabaseManager openDatabase(String name, boolean create) {
        return getDatabase(name, create);
    }

    public CourseDatabaseManager getProductDb(String name, boolean create) {
        return getDatabase(name, create);
    }

    public StudentDatabaseManager getDatabase(String name) {
        return StudentDatabaseManager.getInstance(context, name);
    }

    public StudentDatabaseManager getLocalStore(String name) {
        return getDatabase(name);
    }

    public StudentDatabaseManager getStore(String name) {
        return getDatabase(name);
    }

    public StudentDatabaseManager getTable(String name) {
        return getDatabase(name);
    }

    public StudentDatabaseManager table(String name) {
        return getDatabase(name);
    }

    public StudentDatabaseManager getProducts(String name) {
        return getDatabase(name);
    }

    /**
     * A task that removes the user's record from the student database when executed, so the
     * offline login no longer finds it.
     */
    public AsyncTask<Void, Void, Void> deleteUser(final String userCode, final boolean closeDb) {
        final StudentDatabaseManager store = getDatabase(context.getString(R.string.student_db_name));
        return new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                store.deleteUserDetails(userCode);
                if (closeDb) store.closeDatabase();
                return null;
            }
        };
    }
}
