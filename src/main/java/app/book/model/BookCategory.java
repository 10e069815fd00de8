/*
 * A book category that Gson fills from the keys "name", "code" and "books", and that can be
 * parcelled. The parcel carries only id, name, code and booksCount. bookDetailList comes back
 * null, so a parcelled Book that embeds its category does not also carry that category's books.
 */
package app.book.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class BookCategory implements Parcelable {

    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("code")
    private String code;

    /**
     * Stored on its own; nothing here derives it from the size of bookDetailList.
     */
    private int booksCount;
    @SerializedName("books")
    private ArrayList<Book> bookDetailList;

    public BookCategory() {

    }

    /**
     * Must read in the same order that writeToParcel writes: int, string, string, int.
     */
    protected BookCategory(Parcel in) {
        id = in.readInt();
        name = in.readString();
        code = in.readString();
        booksCount = in.readInt();
    }

    public static final Creator<BookCategory> CREATOR = new Creator<BookCategory>() {
        @Override
        public BookCategory createFromParcel(Parcel in) {
            return new BookCategory(in);
        }

        @Override
        public BookCategory[] newArray(int size) {
            return new BookCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(booksCount);
    }
}
