/*
 * Declares the on-device store for the logged-in user: key/value pairs, the student profile,
 * products and batches per user, and messages with their attachments. The message queries return
 * CopyOnWriteArrayList, so callers can iterate a result while other threads change that list.
 */
package app.api;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import app.model.Attachment;
import app.model.BatchInfo;
import app.model.Message;
import app.model.UserProduct;
import app.model.UserProfile;

public interface LocalStore {
    boolean hasKey(String key);
    void saveUserProducts(ArrayList<UserProduct> a_oUserProductDetails, String userCode);
    ArrayList<UserProduct> getProductsForUser(String userCode);
    void deleteProductDetails(String userCode, boolean closeAfter);
    void saveStudent(UserProfile a_oStudentDetail);
    /**
     * Looks up a student by user name and password rather than by user code.
     */
    UserProfile getStudent(String userName, String password);
    boolean updateUat(int a_iUatId, String userCode);
    void putValue(String key, String value);
    CopyOnWriteArrayList<Message> getMessagesByParent(String parentId);
    /**
     * Takes a user id and two ints, where the middle one is named only i, ahead of the year.
     */
    CopyOnWriteArrayList<Message> getMessagesByDate(String userId, int i, int year);
    void markMessageRead(String messageId, boolean isRead);
    void saveEntry(Message a_oMessage);
    void saveMessages(CopyOnWriteArrayList<Message> a_oMessageList);
    void saveAttachment(Attachment a_oAttachment);
    void saveUserBatches(ArrayList<BatchInfo> userBatches, String userCode);
    ArrayList<BatchInfo> getBatchesForProduct(String userCode, String productCode);
}
