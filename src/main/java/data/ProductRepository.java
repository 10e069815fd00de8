package data;

import android.content.Context;

import app.course.DynamicTestDatabase;

/**
 * Entry point to the dynamic-test database. Every getter hands out the one DynamicTestDatabase
 * instance; the name only counts on the first call, which fixes the file.
 */
public class ProductRepository {
    private final Context context;

    private ProductRepository(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Holds nothing but the context; the databases behind it are the managers' own singletons. */
    public static ProductRepository getInstance(Context context) {
        return new ProductRepository(context);
    }

    public DynamicTestDatabase getDatabase(String name) {
        return DynamicTestDatabase.getInstance(context, name);
    }

    public DynamicTestDatabase getTable(String name) {
        return getDatabase(name);
    }

    public DynamicTestDatabase getRepository(String name) {
        return getDatabase(name);
    }

    public DynamicTestDatabase getAppRepository(String name) {
        return getDatabase(name);
    }

    public DynamicTestDatabase getProductDb(String name) {
        return getDatabase(name);
    }

    public DynamicTestDatabase forCategory(String name) {
        return getDatabase(name);
    }
}
