package idn.dewa.wlb2c.unogg.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import idn.dewa.wlb2c.unogg.R;
import idn.dewa.wlb2c.unogg.storage.DataModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Adapter for message-box rows: title, message, relative age, an icon for the type and a highlight
 * while unread.
 */
public class ListMessageBoxAdapter extends BaseAdapter {

    public Activity context;
    public LayoutInflater inflater;

    ArrayList<DataModel> itemList;

    public ListMessageBoxAdapter(Activity context, ArrayList<DataModel> itemList) {
        super();
        this.context = context;
        this.itemList = itemList;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int pos) {
        return itemList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // 1. Create a view holder
        if (convertView == null){
            holder =new ViewHolder();
            // With a null parent, the layout_ attributes on the row layout's root are not applied.
            convertView = inflater.inflate(R.layout.message_box_layout, null);
            holder.notif_id = (TextView) convertView.findViewById(R.id.notif_id);
            holder.Box = (RelativeLayout) convertView.findViewById(R.id.notifBox);
            holder.txtViewTitle = (TextView) convertView.findViewById(R.id.txtViewTitle);
            holder.txtViewDescription = (TextView) convertView.findViewById(R.id.txtViewDescription);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.imageNotif = (ImageView) convertView.findViewById(R.id.notic_pic);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);
            // The inflated view's context is kept for the drawable lookups below.
            holder.mContext = convertView.getContext();
            convertView.setTag(holder);
        } else {
            // View হোল্ডারকে এখানে ইনিশিয়ালাইজ করতে হচ্ছে
            holder = (ViewHolder) convertView.getTag();
        }
        DataModel tempValues = itemList.get(position);
        holder.notif_id.setText( String.valueOf(tempValues.getNotifId()));
        holder.txtViewTitle.setText(tempValues.getNotifTitle());
        holder.txtViewDescription.setText(tempValues.getNotifMessage());
        // isRead is a String. Only exactly "false" highlights the row; "FALSE" or any other value
        // gives white, and null throws NullPointerException.
        if(tempValues.getIsRead().equals("false")){
            holder.Box.setBackgroundColor(Color.parseColor("#FFA9D7FB"));
        } else {
            holder.Box.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        //Calculating Time
            Date date = new Date();
            // Formatting now and parsing it back cuts the time to whole seconds, the same
            // precision as the stored date.
            String modifiedDate= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
            // On parsing, "yy" reads a four-digit year as written. A two-digit year such as
            // "24/05/01 10:00:00" is placed in the century window around now.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
            Date d1 = null;
            Date d2 = null;
            String x = tempValues.getNotifDate();
            try {
                d1 = simpleDateFormat.parse(x);
                d2 = simpleDateFormat.parse(modifiedDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            long diff = d1 == null ? Long.MIN_VALUE : d2.getTime() - d1.getTime(); // an unreadable date shows no age

            // Each unit truncates toward zero. Example: diff 90000 ms gives 90 seconds and 1
            // minute, so the text is "1 minute ago".
            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            long days = TimeUnit.MILLISECONDS.toDays(diff);

        String calculatedValue = null;

            // A diff under one second shows "Now". A negative diff matches no branch, so the text
            // stays null and the row shows no age.
            if(seconds == 0){
                calculatedValue = "Now";
            }
            if(seconds< 60 && seconds >= 1){
                calculatedValue = seconds + " seconds ago";
                if(seconds == 1 ){
                    calculatedValue = seconds + " second ago";
                }
            }
            else if(seconds >= 60 && minutes < 60){
                calculatedValue = minutes + " minutes ago";
                if(minutes == 1 ){
                    calculatedValue =  minutes + " minute ago";
                }
            } else if(minutes >= 60 && hours < 24){
                    calculatedValue = hours + " hours ago";
                    if(hours == 1 ){
                        calculatedValue =  hours + " hour ago";
                    }
            } else if(hours >= 24 && days < 30) {
                    calculatedValue = days + " days ago";
                    if (days ==1){
                        calculatedValue = days + " day ago";
                    }
            } else if(days >= 30 && days <= 355) {
                    seconds = days / 30;
                    calculatedValue = seconds + " months ago";
                    if (seconds ==1){
                        calculatedValue = seconds + " month ago";
                    }
            } else if(days> 355) {
                    // Example: 400 days gives 400 / 356 = 1, so the text is "1 year ago".
                    seconds = days / 356;
                    calculatedValue = seconds + " years ago";
                    if (seconds ==1){
                        calculatedValue = seconds + " year ago";
                    }
            }
            holder.duration.setText(calculatedValue);
            // The type comparison is exact and case-sensitive. Types other than these four leave
            // the image view as it was.
            if(tempValues.getType().equals("bonus")){
                holder.imageNotif.setImageDrawable(holder.mContext.getResources().getDrawable(R.mipmap.bonus_ic));
            } else if(tempValues.getType().equals("news")){
                holder.imageNotif.setImageDrawable(holder.mContext.getResources().getDrawable(R.mipmap.news_ic));
            } else if(tempValues.getType().equals("promotion")){
                holder.imageNotif.setImageDrawable(holder.mContext.getResources().getDrawable(R.mipmap.promo_ic));
            } else if(tempValues.getType().equals("update")){
                holder.imageNotif.setImageDrawable(holder.mContext.getResources().getDrawable(R.mipmap.update_ic));
            }

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        return convertView;
    }

    /**
     * Holds the row's views and context, cached in the row's tag.
     */
    public static class ViewHolder{

        TextView notif_id;
        RelativeLayout Box;
        TextView txtViewDescription;
        TextView txtViewTitle;
        TextView duration;
        ImageView imageNotif;
        ImageView delete;
        Context mContext;
    }
}
