/*
 * Settings screen placed inside BaseActivity's frame: a back arrow, a row that opens
 * SettingAccActivity, and a switch that keeps the FILTER_PROMO flag in preferences.
 */
package idn.dewa.wlb2c.unogg.settingActivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import idn.dewa.wlb2c.unogg.BaseActivity;
import idn.dewa.wlb2c.unogg.R;
import idn.dewa.wlb2c.unogg.utils.PreferenceConnector;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so BaseActivity's own onCreate already sees this context
        // and the ACTIVITY value.
        setContext(this);
        updateSharedPref("ACTIVITY", this.getClass().getSimpleName());
        super.onCreate(savedInstanceState);

        // frame_content is looked up after super.onCreate, so it has to be part of the view
        // hierarchy by then. The settings layout is inflated into it as a child.
        FrameLayout layout = (FrameLayout) findViewById(R.id.frame_content);
        getLayoutInflater().inflate(R.layout.activity_settings, layout);

        TextView txtHeaderTitle = (TextView) findViewById(R.id.txt_header_title);
        txtHeaderTitle.setText(getString(R.string.header_settings));
        findViewById(R.id.img_back).setOnClickListener(v -> finish());

        findViewById(R.id.layout_row_account).setOnClickListener(v ->
                startActivity(new Intent(mContext, SettingAccActivity.class)));

        // FireBaseMessaging shows no promotion notification while FILTER_PROMO is set
        Switch swtchFilterPromo = (Switch) findViewById(R.id.swtch_filter_promo);
        // The switch starts off when the flag has never been written.
        swtchFilterPromo.setChecked(PreferenceConnector.readBoolean(mContext, "FILTER_PROMO", false));
        // Each toggle is written at once, so the choice persists without a separate save step.
        swtchFilterPromo.setOnCheckedChangeListener((button, isChecked) ->
                PreferenceConnector.writeBoolean(mContext, "FILTER_PROMO", isChecked));
    }

    @Override
    protected void onResume() {
        // The bottom menu is set up before BaseActivity's onResume runs.
        super.setBottomNaviMenu();
        super.onResume();
    }

    @Override
    protected void updateWebview() {

    }

    @Override
    protected void logout() {

    }
}
