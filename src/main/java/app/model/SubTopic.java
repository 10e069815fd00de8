/*
 * Maps one subtopic's JSON record, keyed by full names such as "SubTopicCode", into fields that
 * Gson fills; the class offers only getters, so values cannot be changed through methods.
 */
package app.model;

import java.util.ArrayList;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Bean Class for SubTopic
 */
public class SubTopic {

    @Expose
    @SerializedName("SubTopicCode")
    private String mSubTopicCode;

    @Expose
    @SerializedName("SubTopicDisplayName")
    private String mSubTopicDisplayName;
    @Expose
    @SerializedName("SubTopicName")
    private String mSubTopicName;
    /**
     * The sequence number is text, so sorting it as a string puts "10" before "2". Parse it first
     * to get numeric order.
     */
    @Expose
    @SerializedName("SubTopicSequenceNo")
    private String mSubTopicSeqNum;
    private boolean mIsClicked=false;


    private ArrayList<CourseModule> mModuleVoCol;

    public SubTopic(){
    }

    public String getSubTopicCode(){
        return mSubTopicCode;
    }

    public String getSubTopicDisplayName(){

        return mSubTopicDisplayName;
    }

    public String getSubTopicName(){
        return mSubTopicName;
    }

    public String getSubTopicSeqNum(){
        return mSubTopicSeqNum;
    }
}
