/*
 * Links one image to a question by its code, holding the image as a data URI string plus a name;
 * the setters overwrite fields with no checks.
 */
package app.model;

public class QuestionImage {
    private String mQuestionCode;
    private String mImageDataUri;
    private String mImagename;

    public String getQuestionCode() {
        return mQuestionCode;
    }

    public String getImageDataUri() {
        return mImageDataUri;
    }

    public String getImageName() {return mImagename;}

    public void setQuestionCode(String questionCode) {
        this.mQuestionCode = questionCode;
    }

    public void setImageDataUri(String imageDataUri) {
        this.mImageDataUri = imageDataUri;
    }

    public void setImageName(String imageName){this.mImagename = imageName;}
}
