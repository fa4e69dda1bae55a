/*
 * Abstract base screen that supplies shared chrome: a right-side navigation drawer, a collapsible
 * bottom bar of up to four configured shortcuts, top menu buttons and an unread-notification
 * badge. Drawer entries and bottom shortcuts come from NavigationDataSource, and each shortcut's
 * name is stored in preferences under its BottomNaviKey name. Choosing a page writes its URL to
 * the CURRENT_PAGE preference. It then either starts BrowseActivity or, when the ACTIVITY
 * preference already names BrowseActivity, calls the subclass's updateWebview. The badge is
 * refreshed on start and whenever a local "NewNotif" broadcast with isNew true arrives. Subclasses
 * must call setContext before this onCreate runs, because mContext feeds inflation, data sources
 * and preferences.
 */
package idn.dewa.wlb2c.unogg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ahmadrosid.svgloader.SvgLoader;
import com.google.android.material.snackbar.Snackbar;

import idn.dewa.wlb2c.unogg.adapter.CustomDrawerAdapter;
import idn.dewa.wlb2c.unogg.enumCol.BottomNaviKey;
import idn.dewa.wlb2c.unogg.settingActivity.SettingsActivity;
import idn.dewa.wlb2c.unogg.storage.navigation.Navigation;
import idn.dewa.wlb2c.unogg.storage.navigation.NavigationDataSource;
import idn.dewa.wlb2c.unogg.storage.notification.NotificationDataSource;
import idn.dewa.wlb2c.unogg.utils.PreferenceConnector;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used for preferences, data sources and intents; this class only sets it through setContext.
     */
    public Context mContext;
    protected abstract void logout();
    /**
     * Called in place of starting BrowseActivity when the ACTIVITY preference names it, always
     * after CURRENT_PAGE has been rewritten.
     */
    protected abstract void updateWebview();


    private RelativeLayout menuDeposit, menuChat, menuNotif, menuSetting, menuHamburg;
    private DrawerLayout drawerLayout;
    private ImageView imgArrow;
    private ConstraintLayout bottomNaviMenu;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private TextView txtNotifCount;
    private ListView mDrawerList;
    /**
     * Live only between onStart and onStop. Senders must attach an extras bundle; a missing isNew
     * reads as false and leaves the badge alone.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNewNotif = intent.getExtras().getBoolean("isNew");
            if(isNewNotif)
                displayNotifCount();
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop. The immediate recount picks
        // up notifications that arrived while the screen was stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("NewNotif"));
        displayNotifCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        // The footer is inflated without a parent, so its root layout params are not applied.
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        //Render footer view of the drawer list
        View footerView = layoutInflater.inflate(R.layout.list_footer, null);

        txtNotifCount = findViewById(R.id.txt_badge);

        menuDeposit = findViewById(R.id.menu_deposit);
        menuChat = findViewById(R.id.menu_chat);
        menuNotif = findViewById(R.id.menu_notif);
        menuSetting = findViewById(R.id.menu_setting);
        menuHamburg = findViewById(R.id.menu_hamburg);
        bottomNaviMenu = findViewById(R.id.layout_bottom_menu);
        imgArrow = findViewById(R.id.img_arrow);
        ImageView bottomNavi1 = findViewById(R.id.bottom_navi_1);
        ImageView bottomNavi2 = findViewById(R.id.bottom_navi_2);
        ImageView bottomNavi3 = findViewById(R.id.bottom_navi_3);
        ImageView bottomNavi4 = findViewById(R.id.bottom_navi_4);

        drawerLayout = findViewById(R.id.layout_drawer);
        mDrawerList = findViewById(R.id.right_drawer);
        // Marked not selectable, so footer taps never reach DrawerItemClickListener. It is added
        // before setAdapter, which older ListView versions require.
        mDrawerList.addFooterView(footerView, null, false);

        // Each data source is opened for a single read and closed right after.
        NavigationDataSource datasource = new NavigationDataSource(mContext);
        datasource.open();
        ArrayList<Navigation> navigationList = datasource.getNavigation();
        datasource.close();

        CustomDrawerAdapter drawerAdapter = new CustomDrawerAdapter(this, navigationList, drawerLayout);

        mDrawerList.setAdapter(drawerAdapter);
        // No toolbar is passed; the toggle only tracks drawer state and is synced in onPostCreate.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                null, R.string.drawer_open, R.string.drawer_closed);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        imgArrow.setOnClickListener(this);
        bottomNavi1.setOnClickListener(this);
        bottomNavi2.setOnClickListener(this);
        bottomNavi3.setOnClickListener(this);
        bottomNavi4.setOnClickListener(this);
        menuDeposit.setOnClickListener(this);
        menuChat.setOnClickListener(this);
        menuNotif.setOnClickListener(this);
        menuSetting.setOnClickListener(this);
        menuHamburg.setOnClickListener(this);

        // Slots with no stored shortcut name keep whatever visibility the layout gives them.
        setBottomNaviMenu();
    }

    protected void setContext(Context context) {
        mContext = context;
    }

    /**
     * Drawer rows map to Navigation entries through the adapter; position indexes the adapter
     * directly because the list has no header.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, final View view, int position, long id) {
            Navigation navi = (Navigation) parent.getAdapter().getItem(position);

            // ACTIVITY is read before CURRENT_PAGE is written. The comparison is case-insensitive
            // against the simple class name.
            String activityName = PreferenceConnector.readString(mContext, "ACTIVITY", "");
            updateSharedPref("CURRENT_PAGE", navi.getUrl());

            if(!activityName.equalsIgnoreCase(BrowseActivity.class.getSimpleName())) {
                startBrowserActivity();
            } else {
                updateWebview();
            }
            drawerLayout.closeDrawers();
        }
    }

    /**
     * The preference key is each enum constant's toString (for example BOTTOM_ONE), the same
     * literals onClick reads. An empty value means the slot is unconfigured and is skipped.
     */
    public void setBottomNaviMenu() {
        for (BottomNaviKey naviKey : BottomNaviKey.values()) {
            String naviItem = PreferenceConnector.readString(mContext, naviKey.toString(), "");

            if(!"".equals(naviItem)) {
                setResourceId(naviKey, naviItem);
            }
        }
    }

    /**
     * Maps a slot to its icon and label view ids; an enum constant without a case changes nothing.
     */
    private void setResourceId(BottomNaviKey naviKey, String naviItem) {
        switch(naviKey) {
            case BOTTOM_ONE:
                setNaviItem(R.id.bottom_navi_1, R.id.txt_navi_1, naviItem);
                break;
            case BOTTOM_TWO:
                setNaviItem(R.id.bottom_navi_2, R.id.txt_navi_2, naviItem);
                break;
            case BOTTOM_THREE:
                setNaviItem(R.id.bottom_navi_3, R.id.txt_navi_3, naviItem);
                break;
            case BOTTOM_FOUR:
                setNaviItem(R.id.bottom_navi_4, R.id.txt_navi_4, naviItem);
                break;
        }
    }

    /**
     * Shows the slot first, then looks for an exact, case-sensitive name match. A match loads its
     * SVG icon with the launcher icon as placeholder and capitalises the label, so "deposit" shows
     * as "Deposit". With no match, the slot is visible but nothing is set here. The name is
     * non-empty because the caller skips empty values, so charAt(0) is safe.
     */
    private void setNaviItem(int imgId, int txtId, String naviItem) {
        ImageView imgNavi = findViewById(imgId);
        TextView txtNavi = findViewById(txtId);
        imgNavi.setVisibility(View.VISIBLE);
        txtNavi.setVisibility(View.VISIBLE);

        NavigationDataSource datasource = new NavigationDataSource(mContext);
        datasource.open();

        ArrayList<String> nameList = datasource.getNavigationName();
        for(String name : nameList) {
            if(naviItem.equals(name)) {
                String iconUrl = datasource.getIconUrlByName(name);

                SvgLoader.pluck()
                        .with(this)
                        .setPlaceHolder(R.mipmap.ic_launcher, R.mipmap.ic_launcher)
                        .load(iconUrl, imgNavi);
                txtNavi.setText(Character.toUpperCase(name.charAt(0)) + name.substring(1));
            }
        }

        datasource.close();
    }

    /**
     * Keys are upper-cased, so "current_page" and "CURRENT_PAGE" write the same entry.
     */
    public void updateSharedPref(String key, String value) {
        PreferenceConnector.writeString(mContext, key.toUpperCase(), value);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Counts unread notifications for the stored USERNAME, an empty string if none is stored. The
     * badge is hidden when the count is zero.
     */
    private void displayNotifCount() {
        String username = PreferenceConnector.readString(mContext, "USERNAME", "");
        NotificationDataSource datasource = new NotificationDataSource(this);
        datasource.open();
        int notifCount = (int) datasource.countAllUnreadNotif(username);
        datasource.close();

        txtNotifCount.setText(String.valueOf(notifCount));
        txtNotifCount.setVisibility(notifCount < 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after any restored state so the toggle matches whether the drawer is open.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opening the drawer also hides the bottom bar; closing it leaves the bar as it is.
     */
    private void handleDrawer() {
        if(drawerLayout.isDrawerOpen(Gravity.END))
            drawerLayout.closeDrawer(Gravity.END);
        else {
            drawerLayout.openDrawer(Gravity.END);
            hideBottomNavi();
        }
    }

    /**
     * Toggles between GONE and VISIBLE; an INVISIBLE bar is left unchanged.
     */
    private void handleBottomNavi() {
        if(bottomNaviMenu.getVisibility() == View.GONE)
            showBottomNavi();
        else if(bottomNaviMenu.getVisibility() == View.VISIBLE)
            hideBottomNavi();
    }

    /**
     * Re-fetches the arrow view, so this works even if called before onCreate assigned it.
     */
    public void disableButton() {
        imgArrow = findViewById(R.id.img_arrow);
        imgArrow.setEnabled(false);
    }

    public void enableButton() {
        imgArrow = findViewById(R.id.img_arrow);
        imgArrow.setEnabled(true);
    }

    /**
     * Showing the bar closes the drawer and flips the arrow to point down; hiding flips it back
     * up.
     */
    private void showBottomNavi() {
        drawerLayout.closeDrawer(Gravity.END);
        bottomNaviMenu.setVisibility(View.VISIBLE);
        imgArrow.setImageResource(R.drawable.ic_keyboard_arrow_down_white_36dp);
    }
    
    private void hideBottomNavi() {
        bottomNaviMenu.setVisibility(View.GONE);
        imgArrow.setImageResource(R.drawable.ic_keyboard_arrow_up_white_36dp);
    }

    /**
     * Only the four bottom slots set naviItem. Every other case acts directly and leaves it empty,
     * so the shared navigation block below is skipped for them.
     */
    @Override
    public void onClick(View view) {

        String naviItem = "";
        String activityName = PreferenceConnector.readString(mContext, "ACTIVITY", "");

        switch(view.getId()) {
            case R.id.bottom_navi_1:
                naviItem = PreferenceConnector.readString(mContext, "BOTTOM_ONE", "");
                break;
            case R.id.bottom_navi_2:
                naviItem = PreferenceConnector.readString(mContext, "BOTTOM_TWO", "");
                break;
            case R.id.bottom_navi_3:
                naviItem = PreferenceConnector.readString(mContext, "BOTTOM_THREE", "");
                break;
            case R.id.bottom_navi_4:
                naviItem = PreferenceConnector.readString(mContext, "BOTTOM_FOUR", "");
                break;
            // The deposit page is found by the fixed navigation name "deposit".
            case R.id.menu_deposit:

                NavigationDataSource depositDatasource = new NavigationDataSource(mContext);
                depositDatasource.open();

                String url = depositDatasource.getUrlByName("deposit");
                updateSharedPref("CURRENT_PAGE", url);
                depositDatasource.close();

                if(!activityName.equalsIgnoreCase(BrowseActivity.class.getSimpleName())) {
                    startBrowserActivity();
                } else {
                    updateWebview();
                }
                break;
            case R.id.menu_hamburg:
                handleDrawer();
                break;
            case R.id.menu_chat:
                // Unless ACTIVITY names BrowseActivity, the current screen is finished before the
                // next one opens, so BrowseActivity is the only one kept on the back stack. The
                // same rule holds for notifications and settings.
                if(!activityName.equalsIgnoreCase(BrowseActivity.class.getSimpleName())) {
                    finish();
                }
                startChatActivity();
                break;
            case R.id.menu_notif:
                if(!activityName.equalsIgnoreCase(BrowseActivity.class.getSimpleName())) {
                    finish();
                }
                startNotifActivity();
                break;
            case R.id.menu_setting:
                if(!activityName.equalsIgnoreCase(BrowseActivity.class.getSimpleName())) {
                    finish();
                }
                startSettingActivity();
                break;
            // Toggles the bar and makes sure the drawer is closed.
            case R.id.img_arrow:
                handleBottomNavi();
                drawerLayout.closeDrawer(Gravity.END);
                break;
        }

        // Runs only for a bottom slot with a stored name. The bar was visible to be tapped, so
        // handleBottomNavi hides it before navigating.
        if(view.getId() != R.id.img_arrow && !("".equalsIgnoreCase(naviItem))) {

            NavigationDataSource datasource = new NavigationDataSource(mContext);
            datasource.open();

            String url = datasource.getUrlByName(naviItem);
            updateSharedPref("CURRENT_PAGE", url);
            datasource.close();

            handleBottomNavi();

            if(!activityName.equalsIgnoreCase(BrowseActivity.class.getSimpleName())) {
                startBrowserActivity();
            } else {
                updateWebview();
            }
        }
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing BrowseActivity in the task is brought forward and
     * gets onNewIntent, and activities above it are removed; no second instance is created.
     */
    private void startBrowserActivity() {
        Intent browserIntent = new Intent(mContext, BrowseActivity.class);
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(browserIntent);
    }

    @Override
    protected void onPostResume() {
        // Every resume starts with the drawer closed and the bottom bar hidden.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        }
        hideBottomNavi();
        super.onPostResume();
    }

    /**
     * Reads the chat URL from the "live_chat" preferences file, an empty string if unset, and
     * opens it for a result with request code 0.
     */
    public void startChatActivity() {
        SharedPreferences chatPref = getSharedPreferences("live_chat", Context.MODE_PRIVATE);
        String liveChatUrl = chatPref.getString("livechat_url", "");

        Intent intent = new Intent(this, SingleBrowser.class);
        intent.putExtra("url", liveChatUrl);
        startActivityForResult(intent, 0);
    }

    private void startNotifActivity() {
        Intent browserIntent = new Intent(mContext, NotifActivity.class);
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(browserIntent);
    }

    private void startSettingActivity() {
        Intent browserIntent = new Intent(mContext, SettingsActivity.class);
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(browserIntent);
    }

    /**
     * Shows a short snackbar with an orange background and green text for success messages.
     */
    public void responseSnack(View view, int message) {
        Snackbar snackbar = Snackbar.make(view, getResources().getString(message), Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.orange));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.green));
        snackbar.show();
    }

    /**
     * Same as responseSnack, but the text uses colorAccent for errors.
     */
    public void responseErrSnack(View view, int message) {
        Snackbar snackbar = Snackbar.make(view, getResources().getString(message), Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.orange));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }
}
