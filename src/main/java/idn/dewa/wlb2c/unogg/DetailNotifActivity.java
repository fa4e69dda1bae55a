/*
 * Shows one notification passed in through intent extras and marks it read in
 * NotificationDataSource as soon as the screen opens. It offers a button that opens the
 * notification's link through a browser chooser; the button is hidden when the link is null or
 * empty. The back image finishes the screen.
 */
package idn.dewa.wlb2c.unogg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import idn.dewa.wlb2c.unogg.storage.notification.NotificationDataSource;

public class DetailNotifActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private TextView txtHeaderTitle, txtTitle, txtContent, txtDate;
    private Button btnLink;
    private ImageView btnBack;

    private String link;

    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_detail);

        mContext = this;
        txtHeaderTitle = findViewById(R.id.txt_header_title);
        txtTitle = findViewById(R.id.notif_title);
        txtDate = findViewById(R.id.notif_date);
        txtContent = findViewById(R.id.notif_content);
        btnLink = findViewById(R.id.btn_link);
        btnBack = findViewById(R.id.img_back);


        txtHeaderTitle.setText(getString(R.string.detail_notif_title));

        Intent intent = getIntent();

        String messageId, title, date, content;

        messageId = intent.getStringExtra("messageId");
        title = intent.getStringExtra("title");
        date = intent.getStringExtra("date");
        content = intent.getStringExtra("content");
        link = intent.getStringExtra("link");

        // A null or empty link hides the button, so openBrowser is only reachable with a non-empty
        // link.
        if("".equals(link) || null == link)
            btnLink.setVisibility(View.GONE);

        txtTitle.setText(title);
        txtDate.setText(date);
        txtContent.setText(content);

        // The notification counts as read once this screen is shown, whether or not the link is
        // opened.
        setIsRead(messageId);

        btnLink.setOnClickListener(this);
        btnBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_link:
                openBrowser(link);
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    public void setIsRead(String messageId) {
        NotificationDataSource datasource = new NotificationDataSource(this);
        datasource.open();
        datasource.updateIsRead(messageId);
        datasource.close();
    }

    private void openBrowser(String link) {
        if(!link.startsWith(HTTP) && !link.startsWith(HTTPS)) {
            link = HTTP + link;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // Always shows the chooser, even when only one app can handle the link.
            mContext.startActivity(Intent.createChooser(intent, "Choose browser"));
    }
}
