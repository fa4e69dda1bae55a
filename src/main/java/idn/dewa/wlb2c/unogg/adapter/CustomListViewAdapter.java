package idn.dewa.wlb2c.unogg.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import idn.dewa.wlb2c.unogg.DetailNotifActivity;
import idn.dewa.wlb2c.unogg.R;
import idn.dewa.wlb2c.unogg.storage.notification.Notification;

import java.util.ArrayList;

/**
 * Adapter for notification rows. Read items get a gray background, and tapping a row opens
 * DetailNotifActivity with that notification's fields.
 */
public class CustomListViewAdapter extends ArrayAdapter<Notification> {

    private ArrayList<Notification> notifList;
    private Context mContext;

    // View lookup cache
    private static class ViewHolder {
        ConstraintLayout layoutRow;
        TextView txtTitle;
        TextView txtInfo;
        TextView txtDate;
    }

    public CustomListViewAdapter(Context ctxt, ArrayList<Notification> list) {

        // The same list goes to the superclass, so getItem() and getCount() read one list.
        super(ctxt, R.layout.row_notif, list);
        notifList = list;
        mContext = ctxt;
    }

    @Override
    public int getCount() {
        return notifList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are inserted or removed.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        Notification notif = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder;

        if (convertView == null) {

            // If there's no view to re-use, inflate a brand new view for row
            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(mContext);

            convertView = inflater.inflate(R.layout.row_notif, parent, false);

            viewHolder.layoutRow =
                    convertView.findViewById(R.id.layout_row);
            viewHolder.txtTitle =
                    convertView.findViewById(R.id.txt_title);
            viewHolder.txtDate =
                    convertView.findViewById(R.id.txt_time_date);
            viewHolder.txtInfo = convertView.findViewById(R.id.txt_info);

            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);

        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Populate the data from the data object via the viewHolder object
        // into the template view.

        if (notif.getIsRead()) {
            // Both branches set the background so a recycled row never keeps the gray of an
            // earlier read item.
            viewHolder.layoutRow.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
        } else {
            viewHolder.layoutRow.setBackground(null);
        }

        viewHolder.txtTitle.setText(notif.getTitle());
        viewHolder.txtInfo.setText(notif.getNotifMessage());
        viewHolder.txtDate.setText(notif.getDate());

        // The listener is replaced on each bind, so a recycled row opens the notification it now
        // shows.
        viewHolder.layoutRow.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent detailNotifIntent = new Intent(mContext, DetailNotifActivity.class);
                        // These extra keys must match the ones DetailNotifActivity reads;
                        // "content" carries getBody(), not the message shown in the row.
                        detailNotifIntent.putExtra("messageId", notif.getMessageId());
                        detailNotifIntent.putExtra("title", notif.getTitle());
                        detailNotifIntent.putExtra("date", notif.getDate());
                        detailNotifIntent.putExtra("content", notif.getBody());
                        detailNotifIntent.putExtra("link", notif.getLinkUri());
                        mContext.startActivity(detailNotifIntent);
                    }
                }
        );

        // Return the completed view to render on screen
        return convertView;
    }
}
