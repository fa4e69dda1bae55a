/*
 * Fills navigation drawer rows from a list of Navigation items, inflating each row once and
 * caching its title, icon and close views in a ViewHolder kept as the view's tag. Each bind loads
 * the item's icon from a URL through SvgLoader, shows the name in upper case, and wires the close
 * button to close the shared DrawerLayout.
 */
package idn.dewa.wlb2c.unogg.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ahmadrosid.svgloader.SvgLoader;

import idn.dewa.wlb2c.unogg.R;
import idn.dewa.wlb2c.unogg.storage.navigation.Navigation;

import java.util.ArrayList;

public class CustomDrawerAdapter extends ArrayAdapter<Navigation> {

    /**
     * This is the same list handed to the superclass; getCount reads its size directly, so editing
     * this list changes the row count.
     */
    private ArrayList<Navigation> naviList;
    private Context mContext;
    private DrawerLayout drawerLayout;

    public CustomDrawerAdapter(@NonNull Context context,
                               ArrayList<Navigation> list,
                               DrawerLayout dr) {

        super(context, R.layout.drawer_list_item, list);
        naviList = list;
        mContext = context;
        drawerLayout = dr;
    }

    @Override
    public int getCount() {
        return naviList.size();
    }

    private static class ViewHolder {
        TextView txtTitle;
        ImageView imgIcon;
        ImageView imgClose;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not stay stable when items move.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Navigation pObj = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
            viewHolder.txtTitle = convertView.findViewById(R.id.title);
            viewHolder.imgIcon = convertView.findViewById(R.id.icon);
            viewHolder.imgClose = convertView.findViewById(R.id.btn_nav_close);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The context must be an Activity or this cast throws ClassCastException; the launcher
        // icon shows while loading and on error.
        SvgLoader.pluck()
                .with((Activity) mContext)
                .setPlaceHolder(R.mipmap.ic_launcher, R.mipmap.ic_launcher)
                .load(pObj.getIconUrl(), viewHolder.imgIcon);

        viewHolder.txtTitle.setText(pObj.getName().toUpperCase());
        // Position 0 shows the close button, and any row whose upper-cased title is not HOME hides
        // it, so it stays shown on the first row only when that row is titled Home, which becomes
        // HOME.
        if (position == 0) viewHolder.imgClose.setVisibility(View.VISIBLE);
        if (!viewHolder.txtTitle.getText().toString().equals("HOME"))
            viewHolder.imgClose.setVisibility(View.GONE);

        viewHolder.imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
            }
        });

        return convertView;
    }
}
