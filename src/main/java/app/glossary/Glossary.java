package app.glossary;

import com.google.gson.annotations.SerializedName;

/**
 * A glossary entry of a book: the term a Glossary link names and its meaning.
 */
public class Glossary {
    @SerializedName("id")
    private String mId;
    @SerializedName("word")
    private String mWord;
    @SerializedName("meaning")
    private String mMeaning;

    public String getId() {
        return mId;
    }

    public String getWord() {
        return mWord;
    }

    public String getMeaning() {
        return mMeaning;
    }
}
