package messages;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinelix.R;
import com.brinelix.fcc.ChatMessage;

import java.util.Date;

/**
 * Chat history rows: sender and time above the text; own messages sit on the other side with their own background.
 */
public class MessageAdapter extends ArrayAdapter<ChatMessage> {

    public MessageAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.item_session_chat_message, parent, false);
        }
        ChatMessage message = getItem(position);
        TextView header = row.findViewById(R.id.chat_message_header);
        TextView text = row.findViewById(R.id.chat_message_text);
        String time = DateFormat.getTimeFormat(getContext()).format(new Date(message.getTimeStamp()));
        header.setText(message.getSender() + " " + time);
        text.setText(message.getMessage());
        boolean own = message.isMyself();
        ((LinearLayout) row).setGravity(own ? Gravity.END : Gravity.START);
        row.setBackgroundResource(own ? R.drawable.chat_message_own_background : 0);
        return row;
    }
}
