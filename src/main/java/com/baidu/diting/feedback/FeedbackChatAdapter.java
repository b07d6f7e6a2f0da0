/*
 * Adapter that draws the feedback conversation as sent and received bubbles, picking each row's
 * layout from the message type. Messages arrive in bulk through addMessages, which recomputes
 * every time-stamp flag, or one at a time through addMessage, which compares only against the
 * current last message. Row 0 shows a welcome text whose link switches a hosting FeedbackActivity
 * to the FAQ tab. Failed sent rows show a tappable marker; after confirmation it drops the message
 * from the list and from storage and hands it back to FeedbackChatManager to send again.
 */
package com.baidu.diting.feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.diting.dao.DaoHelper;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedbackChatAdapter extends BaseAdapter {
    // Messages closer together than this share one time stamp
    private static final long SHOW_TIME_INTERVAL = 60 * 1000;

    /**
     * The view types must stay within 0 to TYPE_COUNT - 1, as ListView requires for
     * getItemViewType.
     */
    private static final int TYPE_SEND = 0;
    private static final int TYPE_RECEIVED = 1;
    private static final int TYPE_COUNT = 2;

    private Context context;
    private LayoutInflater inflater;
    private List<FeedbackMessageReplyInfo> messages;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public FeedbackChatAdapter(Context context) {
        this.context = context;

        inflater = LayoutInflater.from(context);
    }

    /**
     * When no list is held yet, the caller's list is adopted by reference, so later additions go
     * into that same list object.
     */
    public void addMessages(List<FeedbackMessageReplyInfo> messages) {
        if (this.messages != null) {
            this.messages.addAll(messages);
        } else {
            this.messages = messages;
        }

        // Every flag is recomputed, because the appended messages need flags relative to each
        // other and to the old last message.
        updateShowTimeFlags();
        notifyDataSetChanged();
    }

    public void addMessage(FeedbackMessageReplyInfo message) {
        if (messages == null) {
            messages = new ArrayList<FeedbackMessageReplyInfo>();
        }
        int count = messages.size();
        // Example: a previous createTime of 100000 and a new one of 145000 give a gap of 45000,
        // which is under 60000, so the stamp is hidden. A new time of 170000 gives 70000, so the
        // stamp shows.
        if (count > 0) {
            if (message.createTime - messages.get(count - 1).createTime < SHOW_TIME_INTERVAL) {
                message.isShowTime = false;
            } else {
                message.isShowTime = true;
            }
        } else {
            message.isShowTime = true;
        }

        messages.add(message);
        notifyDataSetChanged();
    }

    /**
     * Each flag follows the gap to the immediately preceding message, not to the last shown stamp.
     * A long run of messages 50 s apart therefore shows only the first stamp.
     */
    private void updateShowTimeFlags() {
        if (messages != null) {
            int count = messages.size();
            if (count > 0) {
                messages.get(0).isShowTime = true;
                for (int i = 1; i < count; i++) {
                    if (messages.get(i).createTime - messages.get(i - 1).createTime < SHOW_TIME_INTERVAL) {
                        messages.get(i).isShowTime = false;
                    } else {
                        messages.get(i).isShowTime = true;
                    }
                }
            }
        }
    }

    /**
     * Type 1 maps to a sent bubble and type 2 to a received one. Any other type returns -1, the
     * value of AdapterView.ITEM_VIEW_TYPE_IGNORE, and getView binds nothing for that row.
     */
    @Override
    public int getItemViewType(int position) {
        if (messages != null) {
            FeedbackMessageReplyInfo message = messages.get(position);
            if (message.type == 1) {
                return TYPE_SEND;
            } else if (message.type == 2) {
                return TYPE_RECEIVED;
            }
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return messages != null ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedbackMessageReplyInfo message = messages.get(position);
        if (message != null) {
            switch (getItemViewType(position)) {
            case TYPE_SEND:
                convertView = bindChatView(convertView, R.layout.feedback_chat_send_layout, message, position);
                break;
            case TYPE_RECEIVED:
                convertView = bindChatView(convertView, R.layout.feedback_chat_recieved_layout, message, position);
                break;
            default:
                break;
            }
        }

        return convertView;
    }

    /**
     * The recycler hands back views per view type, so a non-null convertView already has this
     * layout and its tag holder. SendChatViewHolder extends ChatViewHolder, so one cast covers
     * both kinds.
     */
    private View bindChatView(View convertView, int resId, FeedbackMessageReplyInfo message, int position) {
        ChatViewHolder holderItem = null;
        if (convertView == null) {
            convertView = inflater.inflate(resId, null);
            if (resId == R.layout.feedback_chat_send_layout) {
                holderItem = new SendChatViewHolder(convertView);
            } else {
                holderItem = new ChatViewHolder(convertView);
            }
            convertView.setTag(holderItem);
        } else {
            holderItem = (ChatViewHolder) convertView.getTag();
        }
        holderItem.bind(message, position);

        return convertView;
    }

    public String formatTime(long milliseconds) {
        return dateFormat.format(new Date(milliseconds));
    }

    /**
     * The last phrase is appended separately so that its start and end offsets bound the link and
     * colour spans.
     */
    private SpannableStringBuilder buildWelcomeText() {
        String hint = "Hi，您好，很高兴为您服务，我们会尽快回复您的反馈。您也可以参考";
        SpannableStringBuilder ssb = new SpannableStringBuilder(hint);
        int start = ssb.length();
        ssb.append("热点问题");
        int end = ssb.length();
        // EXCLUSIVE_EXCLUSIVE keeps the spans from growing if text is inserted at either edge.
        ssb.setSpan(new FAQClickableSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.ch)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    private class FAQClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // The link does something only when the adapter was built with a FeedbackActivity as
            // its context; with any other context it is a no-op.
            if (context instanceof FeedbackActivity) {
                ((FeedbackActivity) context).switchTab(FeedbackActivity.TAB_FAQ);
            }
        }
    }

    private class SendChatViewHolder extends ChatViewHolder {
        private View failedView;
        /**
         * One listener per holder, re-pointed on every bind, so a recycled row resends the message
         * it currently shows.
         */
        private FailedOnClickListener resendListener;

        public SendChatViewHolder(View convertView) {
            super(convertView);

            failedView = convertView.findViewById(R.id.feedback_failed);
            resendListener = new FailedOnClickListener();
            failedView.setOnClickListener(resendListener);
        }

        @Override
        public void bind(FeedbackMessageReplyInfo message, int position) {
            super.bind(message, position);

            // The failed marker's visibility is reset on every bind, so a recycled row never
            // carries over another message's state.
            failedView.setVisibility(message.isFailed ? View.VISIBLE : View.GONE);
            resendListener.setInfo(message);
        }
    }

    private class FailedOnClickListener implements View.OnClickListener {
        public FeedbackMessageReplyInfo info;

        public void setInfo(FeedbackMessageReplyInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // The message is captured at click time, so the dialog acts on the tapped message even
            // if the row is rebound before the user confirms.
            final FeedbackMessageReplyInfo target = info;
            new DialerAlertDialog.Builder(context).setTitleResource(R.string.setting_feedback_resend_title)
                    .setMessageResource(R.string.setting_feedback_resend_content)
                    .putPositiveButtonRes(R.string.setting_feedback_resend_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The old entry is removed from the list and storage before it is
                            // handed to sendFeedback. The resend still goes ahead when no list is
                            // held.
                            if (messages != null) {
                                messages.remove(target);
                                DaoHelper.getInstance().deleteFeedback(target);
                            }
                            FeedbackChatManager.getInstance().sendFeedback(target);
                        }
                    }).putNegativeButtonRes(R.string.setting_feedback_resend_cancel, null).showDialog();
        }
    }

    /**
     * Base holder, used as-is for received rows. It sets the time and content and hides the stamp
     * when isShowTime is false.
     */
    private class ChatViewHolder {
        public TextView timeView;
        public TextView contentView;

        public ChatViewHolder(View convertView) {
            timeView = (TextView) convertView.findViewById(R.id.feedback_create_time);
            contentView = (TextView) convertView.findViewById(R.id.feedback_content);
        }

        public void bind(FeedbackMessageReplyInfo message, int position) {
            if (message != null) {
                timeView.setText(formatTime(message.createTime));
                // Row 0 shows the spannable welcome text instead of its stored content.
                // LinkMovementMethod is needed for the ClickableSpan to receive taps.
                if (position == 0) {
                    contentView.setText(buildWelcomeText());
                    contentView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    contentView.setText(message.content);
                }
                timeView.setVisibility(message.isShowTime ? View.VISIBLE : View.GONE);
            }
        }
    }
}
