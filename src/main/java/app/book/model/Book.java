/*
 * A book record that Gson fills from JSON, with the keys given by the @SerializedName annotations,
 * and that Android can pass between components as a Parcelable. writeToParcel and the Parcel
 * constructor form a matched pair that must handle the same fields in the same order. getRootPath
 * and getBookFolder work from the book path in AppConfig, not from this instance's fields.
 */
package app.book.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;

import config.AppConfig;

import app.glossary.Glossary;
import com.google.gson.annotations.SerializedName;

public class Book implements Parcelable {

    private int id;
    private int categoryId;
    /**
     * Filled from the JSON key "bookid". Both getWebId and getBookId return this same value.
     */
    @SerializedName("bookid")
    private String bookWebId;
    @SerializedName("name")
    private String name;
    private String version;
    private int authorsCount;
    private String metaData;
    @SerializedName("totalpages")
    private int totalPages;
    @SerializedName("baseurl")
    private String baseUrl;
    @SerializedName("thumbnail")
    private String thumbnail;
    private int bookViews;
    private int bookCompleteStatus;
    private long tocLastUpdateTime;
    private String mCourseID;
    private String mUserID;
    private boolean mIsDownloaded;
    @SerializedName("isonline")
    private boolean mIsOnline;
    @SerializedName("isbn")
    private String mISBN;
    @SerializedName("dburl")
    private String mDBUrl;
    @SerializedName("displayname")
    private String mBookDisplayName;
    @SerializedName("author")
    private ArrayList<Object> bookAuthors;
    private BookCategory bookCategory;
    private String mStartTimeOnPage;
    private ArrayList<Glossary> mGlossaryList;
    int sortOrder;
    private int mTotalTimeSpent;

    public Book() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so any field added to,
     * removed from or reordered in one method must change in the other too, or every later field
     * reads the wrong bytes. bookAuthors, mStartTimeOnPage and mGlossaryList are not in the
     * parcel, so a Book rebuilt here has them null.
     */
    protected Book(Parcel in) {
        id = in.readInt();
        categoryId = in.readInt();
        bookWebId = in.readString();
        name = in.readString();
        version = in.readString();
        authorsCount = in.readInt();
        metaData = in.readString();
        totalPages = in.readInt();
        baseUrl = in.readString();
        thumbnail = in.readString();
        bookViews = in.readInt();
        bookCompleteStatus = in.readInt();
        tocLastUpdateTime = in.readLong();
        mCourseID = in.readString();
        mUserID = in.readString();
        // The booleans travel as the strings "true" and "false". Boolean.parseBoolean turns any
        // other text, null included, into false.
        mIsDownloaded = Boolean.parseBoolean(in.readString());
        mIsOnline = Boolean.parseBoolean(in.readString());
        mISBN = in.readString();
        mDBUrl = in.readString();
        mBookDisplayName = in.readString();
        // The BookCategory class loader is passed so the nested Parcelable can be found and
        // rebuilt. A null written by writeParcelable comes back as null.
        bookCategory = in.readParcelable(BookCategory.class.getClassLoader());
        sortOrder = in.readInt();
        mTotalTimeSpent = in.readInt();
    }

    public static final Creator<Book> CREATOR = new Creator<Book>() {
        @Override
        public Book createFromParcel(Parcel in) {
            return new Book(in);
        }

        @Override
        public Book[] newArray(int size) {
            return new Book[size];
        }
    };

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getDisplayName() {
        return mBookDisplayName;
    }

    public String getWebId(){
        return bookWebId;
    }

    public String getBookId() {
        return bookWebId;
    }

    /** The folder holding the books, ending with the separator (the open book's folder lies in it). */
    public String getRootPath() {
        // Example: with a book path of /x/books/b1, File.getParent gives /x/books and this returns
        // /x/books/. For the same path getBookFolder returns b1.
        return new File(AppConfig.getInstance().getBookPath()).getParent() + File.separator;
    }

    /** The name of the open book's own folder. */
    public String getBookFolder() {
        return new File(AppConfig.getInstance().getBookPath()).getName();
    }

    public ArrayList<Glossary> getGlossaryList() {
        return mGlossaryList;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getStartTimeOnPage() {
        return mStartTimeOnPage;
    }

    public void setGlossaryList(ArrayList<Glossary> mGlossaryList) {
        this.mGlossaryList = mGlossaryList;
    }

    public void setStartTimeOnPage(String mStartTimeOnPage) {
        this.mStartTimeOnPage = mStartTimeOnPage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(categoryId);
        dest.writeString(bookWebId);
        dest.writeString(name);
        dest.writeString(version);
        dest.writeInt(authorsCount);
        dest.writeString(metaData);
        dest.writeInt(totalPages);
        dest.writeString(baseUrl);
        dest.writeString(thumbnail);
        dest.writeInt(bookViews);
        dest.writeInt(bookCompleteStatus);
        dest.writeLong(tocLastUpdateTime);
        dest.writeString(mCourseID);
        dest.writeString(mUserID);
        // Written as strings to match the Boolean.parseBoolean reads in the Parcel constructor.
        dest.writeString(Boolean.toString(mIsDownloaded));
        dest.writeString(Boolean.toString(mIsOnline));
        dest.writeString(mISBN);
        dest.writeString(mDBUrl);
        dest.writeString(mBookDisplayName);
        // Writes the category's class name and then its own fields. Only the category's id, name,
        // code and count go into the parcel, not its book list.
        dest.writeParcelable(bookCategory, flags);
        dest.writeInt(sortOrder);
        dest.writeInt(mTotalTimeSpent);
    }
}
