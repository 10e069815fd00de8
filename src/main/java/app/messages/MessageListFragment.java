/*
 * Shows a vertical RecyclerView of conversations backed by a ConversationListAdapter. The hosting
 * activity pushes lists in through updateMessageList, which may run before or after onCreateView,
 * so the list is kept in a field and handed to the adapter once it exists. The fragment is itself
 * the adapter's RowBinder, so bindRowViews gets called back from the adapter.
 */
package app.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanenia.messages.MessageDetailActivity;
import com.quanenia.messages.MessageListActivity;

import java.util.concurrent.CopyOnWriteArrayList;

import app.adapters.ConversationListAdapter;
import app.api.RowBinder;
import app.model.Attachment;
import app.model.Message;
import app.ui.AppUtils;

/**
 * One month tab of the inbox: the conversations MessageListActivity hands over. A tap opens the
 * thread, in MessageDetailActivity on phones and in portrait mode, otherwise in the inbox's
 * detail pane.
 */
public class MessageListFragment extends Fragment implements RowBinder {

    private ConversationListAdapter adapter;
    /**
     * Starts empty, so onCreateView always has a list to give the adapter even if no update came
     * first.
     */
    private CopyOnWriteArrayList<Message> messages = new CopyOnWriteArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Passing this registers the fragment as the RowBinder the adapter calls back.
        adapter = new ConversationListAdapter(getActivity(), this);
        // Uses whatever list updateMessageList stored before the view was made.
        adapter.setList(messages);
        list.setAdapter(adapter);
        return list;
    }

    /** The list may arrive before the view exists; it is shown once the view is made. */
    public void updateMessageList(CopyOnWriteArrayList<Message> messageList) {
        // The caller's list is kept by reference, so later changes to it appear after the next
        // notify.
        messages = messageList;
        if (adapter != null) {
            adapter.setList(messageList);
            // The whole list is redrawn, since no finer change is known.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void bindRowViews(Message message, int position, RelativeLayout row, TextView initials, TextView title, TextView time) {
        // The row views passed in are not used; only the message and its position matter here.
        if (AppUtils.isMobileUserAgent(getActivity()) || AppUtils.isPortraitModeEnabled(getActivity())) {
            Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
            // Message is Serializable, so it travels as an Intent extra together with its
            // attachment list.
            intent.putExtra("message_detail", message);
            intent.putExtra("message_position", position);
            startActivity(intent);
        } else {
            // The selection is set before the pane opens so the adapter can mark the row. The cast
            // below throws if the fragment sits in any activity other than MessageListActivity.
            adapter.setSelectedPosition(position);
            ((MessageListActivity) getActivity()).openMessageDetail(position, message);
        }
    }

    /**
     * Left empty; this list does nothing per attachment.
     */
    @Override
    public void bindRow(int position, Attachment attachment) {
    }
}
