package app.api;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import app.model.Attachment;
import app.model.BatchInfo;
import app.model.Message2;
import app.model.UserProduct;
import app.model.UserProfile;

public interface LocalStore {
    // Generic storage operations
    void putValue(String key, String value);
    /**
     * updateFlag and updateFlagValue share one signature; choose by name.
     */
    void updateFlag(String key, boolean flag);
    void updateFlagValue(String key, boolean flag);
    boolean hasKey(String key);

    // User products operations
    ArrayList<UserProduct> getUserProducts(String value);
    void saveUserProducts(ArrayList<UserProduct> entries, String value);

    // Profile operations
    UserProfile getProfile(String product, String tis);
    void saveProfile(UserProfile entry);

    // Attachment operations
    void saveAttachment(Attachment entry);

    boolean exists(int notesType, String code);
    void saveBatches(ArrayList<BatchInfo> notes, String tis);
    ArrayList<BatchInfo> getBatches(String date, String endDate);
    /**
     * Message lists use CopyOnWriteArrayList, whose iterators work on a snapshot, so reading one
     * never throws ConcurrentModificationException while entries are added.
     */
    void saveMessages(CopyOnWriteArrayList<Message2> entries);
    CopyOnWriteArrayList<Message2> getMessages(String tis);
    /**
     * Returns up to limit messages, starting at offset.
     */
    CopyOnWriteArrayList<Message2> getMessagesPage(String tis, int offset, int limit);
    void saveEntry(Message2 entry);

}
