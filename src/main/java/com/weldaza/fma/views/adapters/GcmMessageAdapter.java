/*
 * Shows received push messages one per row, with a long-form date, location and text, plus a
 * relative "time ago" label for messages under a week old. getView inflates a row only when none
 * is recycled, and createHolder caches the row's text views in the view's tag. bindView reads that
 * tag, so it needs a row that went through createHolder first.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.GCMMessage;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class GcmMessageAdapter extends ArrayAdapter<GCMMessage> {
    private Context context;
    private DateFormat dateFormat;
    private int paddingPx;

    public GcmMessageAdapter(Context context, List<GCMMessage> posts) {
        super(context, R.layout.gcm_message_row, posts);
        this.context = context;
        dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
        // 10dp converted to pixels for the current display, for example 20 px at density 2.0. It
        // is the top padding of every row except the first.
        paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.gcm_message_row, parent, false);
            createHolder(convertView);
        }
        bindView(position, convertView, parent);
        return convertView;
    }

    private void createHolder(View convertView) {
        MessageViewHolder holder = new MessageViewHolder();

        holder.dateText = (TextView) convertView
                .findViewById(R.id.notification_date);
        holder.sinceText = (TextView) convertView
                .findViewById(R.id.notification_since);
        holder.locationText = (TextView) convertView
                .findViewById(R.id.notification_location);
        holder.messageText = (TextView) convertView.findViewById(R.id.notification_message);

        convertView.setTag(holder);
    }

    protected void bindView(int position, View convertView, ViewGroup parent) {
        GCMMessage item = getItem(position);
        Resources res = context.getResources();

        MessageViewHolder holder = (MessageViewHolder) convertView.getTag();

        // Age of the message in milliseconds, measured against the device clock at bind time. A
        // message dated in the future gives a negative age and falls into the under-a-day case.
        long elapsedDate = Calendar.getInstance().getTimeInMillis()
                - item.getDateCreated().getTime();

        // At a week or older only the full date shows. Under a day the label uses the highlight
        // color; from a day up to a week it uses the normal row color state list. Every branch
        // sets visibility, because recycled rows carry the previous state.
        if (elapsedDate >= DateUtils.WEEK_IN_MILLIS) {
            holder.sinceText.setVisibility(View.GONE);
        } else {
            holder.sinceText.setVisibility(View.VISIBLE);
            if (elapsedDate < DateUtils.DAY_IN_MILLIS) {
                holder.sinceText.setTextColor(ContextCompat.getColor(getContext(), R.color.notificationLabelTimeAgo));
            } else {
                holder.sinceText.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.class_row_text));
            }
            // Relative span measured from now, at minute resolution, with abbreviated units.
            holder.sinceText.setText(DateUtils.getRelativeTimeSpanString(item.getDateCreated().getTime(),
                    Calendar.getInstance().getTimeInMillis(),
                    DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        }

        holder.dateText.setText(dateFormat.format(item.getDateCreated()));
        holder.locationText.setText(item.getLocation());
        holder.messageText.setText(item.getText());

        // The first row gets no top padding, so the list starts flush.
        int topPadding = position == 0 ? 0 : paddingPx;
        convertView.setPadding(0, topPadding, 0, 0);
    }

    private class MessageViewHolder {
        TextView sinceText;
        TextView dateText;
        TextView locationText;
        TextView messageText;
    }
}
