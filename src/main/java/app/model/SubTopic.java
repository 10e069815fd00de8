package app.model;

import java.util.ArrayList;
import na.Exposed;
import na.SerializedName;

/**
 * Bean Class for SubTopic
 */
public class SubTopic {

    /**
     * Not Serializable, unlike Subject; each key repeats its field name without the m prefix.
     */
    @Exposed
    @SerializedName("SubTopicCode")
    private String mSubTopicCode;

    @Exposed
    @SerializedName("SubTopicDisplayName")
    private String mSubTopicDisplayName;
    @Exposed
    @SerializedName("SubTopicName")
    private String mSubTopicName;
    /**
     * Kept as text, so sorting on it puts "10" before "2".
     */
    @Exposed
    @SerializedName("SubTopicSequenceNo")
    private String mSubTopicSeqNum;
    private boolean mIsClicked=false;


    /**
     * Null until assigned; there is no initializer.
     */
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
