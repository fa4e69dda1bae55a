/*
 * Shows the notifications stored for the logged-in user inside the content frame supplied by
 * BaseActivity. The username saved under USERNAME selects the rows that NotificationDataSource
 * returns. An empty result swaps the list for an empty-state text; otherwise a
 * CustomListViewAdapter fills the list. The logout and updateWebview hooks are overridden as empty
 * methods, and onResume refreshes the bottom navigation before the base resume runs.
 */
package idn.dewa.wlb2c.unogg;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import idn.dewa.wlb2c.unogg.adapter.CustomListViewAdapter;
import idn.dewa.wlb2c.unogg.storage.notification.Notification;
import idn.dewa.wlb2c.unogg.storage.notification.NotificationDataSource;
import idn.dewa.wlb2c.unogg.utils.PreferenceConnector;

import java.util.ArrayList;

public class NotifActivity extends BaseActivity {

    private LinearLayout toolbar;
    private TextView txtHeaderTitle;
    private ImageView btnBack;
    private ListView listView;
    private TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The context is set before super.onCreate so it is already in place for anything the base
        // onCreate does.
        setContext(this);
        super.onCreate(savedInstanceState);

        // Records this screen's simple class name, "NotifActivity", under the ACTIVITY key.
        updateSharedPref("ACTIVITY", this.getClass().getSimpleName());

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_content);
        // No setContentView here: the notification layout is inflated into frame_content, which
        // comes from the layout the base class sets.
        getLayoutInflater().inflate(R.layout.activity_notif, frameLayout);

        toolbar = (LinearLayout) findViewById(R.id.toolbar_main);
        txtHeaderTitle = (TextView) findViewById(R.id.txt_header_title);
        btnBack = (ImageView) findViewById(R.id.img_back);

        txtHeaderTitle.setText(getString(R.string.header_notification));

        btnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.listview);
        empty = (TextView) findViewById(R.id.empty_text);

        // getData is called here and again for the adapter, so a non-empty list means two separate
        // open, query and close cycles on the data source.
        if(getData().isEmpty()){
            listView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }else{
            listView.setVisibility(View.VISIBLE);
            CustomListViewAdapter adapter = new CustomListViewAdapter(this, getData());
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void logout() {

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void updateWebview(){

    }

    @Override
    protected void onResume() {
        // The bottom navigation menu is set before super.onResume runs.
        super.setBottomNaviMenu();

        super.onResume();
    }

    /**
     * Opens the data source, reads every notification for the stored username, and closes it again
     * before returning the list.
     */
    private ArrayList<Notification> getData(){
        String username = PreferenceConnector.readString(getApplicationContext(), "USERNAME", "");
        NotificationDataSource dataSource = new NotificationDataSource(getApplicationContext());

        dataSource.open();
        ArrayList<Notification> items = dataSource.getAllNotif(username);
        dataSource.close();

        return items;
    }
}
