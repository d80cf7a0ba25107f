/*
 * Binds chat messages to a RecyclerView. For each message it picks the outgoing or the incoming
 * bubble layout, then hands the content to ChatBubble.bind. The list starts null, and counting and
 * binding read it directly, so setChatMessages has to run before the adapter is laid out.
 */
package th.or.qualetro.livechat.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import th.or.qualetro.livechat.Models.ChatMessage;
import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.Ui.ChatBubble;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatBubble> {

  private static final int VIEW_TYPE_MESSAGE_SENT = 1;
  private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
  /**
   * Held by reference, so changes to the list appear only after the caller notifies the adapter.
   */
  private ArrayList<ChatMessage> chatMessages;
  /**
   * Captured from the parent in onCreateViewHolder and reused when binding.
   */
  private Context mContext;

  private String TAG = getClass().getSimpleName();

  public void setChatMessages(ArrayList<ChatMessage> chatMessages) {
    this.chatMessages = chatMessages;
  }

  @Override
  public int getItemViewType(int position) {
    // Any direction but outgoing is shown as received.
    return chatMessages.get(position).getDirection() == ChatMessage.DIRECTION_OUTGOING ? VIEW_TYPE_MESSAGE_SENT : VIEW_TYPE_MESSAGE_RECEIVED;
  }

  @Override
  public ChatBubble onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View view;
    // The view type from getItemViewType selects the layout: a sent message uses the outgoing
    // bubble and a received one uses the incoming bubble.
    int resource = viewType == VIEW_TYPE_MESSAGE_SENT ? R.layout.chat_bubble_outgoing : R.layout.chat_bubble_incoming;
    mContext = viewGroup.getContext();
    view = LayoutInflater.from(mContext).inflate(resource, viewGroup, false);
    return new ChatBubble(view);
  }

  @Override
  public void onBindViewHolder(ChatBubble viewHolder, int position) {
    viewHolder.bind(mContext, chatMessages.get(position));
  }

  @Override
  public int getItemCount() {
    return chatMessages.size();
  }


}
