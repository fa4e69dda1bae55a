/*
 * Full-screen activity showing a message screen that greets the user named in the launching intent
 * and closes on its back button. onCreate requires intent extras and finishes at once without
 * them. A Handler can open a received URL in an external browser through the activity context.
 * Every resume writes a running flag of false to shared preferences.
 */
package idn.dewa.wlb2c.unogg.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.Tracker;

import idn.dewa.wlb2c.unogg.R;

public class MessageBoxSingle extends AppCompatActivity {
    private WebView mWebView;
    private ImageView BACK_BUTTON;
    private TextView MESSAGE_TITLE;
    private TextView MESSAGE_CONTENT;
    private Button OPEN_LINK;
    private TextView GREETINGS;
    private String username;
    String webBodyText;
    private RelativeLayout relWeb;
    private Cursor cursor;
    Context context;

    private Tracker mTracker;

    /**
     * Expects a Message whose data bundle holds a non-null "url" string; only values starting with
     * http are sent as ACTION_VIEW intents, and nothing starts before onCreate sets context.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            String aResponse = (String) msg.getData().get("url");

            if (aResponse.startsWith("http")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aResponse));
                if (context != null) {
                    context.startActivity(browserIntent);
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Set before setContentView so the window is already full screen when the layout is
        // attached.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.message_box);
        Bundle msgData = getIntent().getExtras();

        BACK_BUTTON = (ImageView) findViewById(R.id.back_button);
        MESSAGE_TITLE = (TextView) findViewById(R.id.message_title);
        MESSAGE_CONTENT = (TextView) findViewById(R.id.message_content);
        OPEN_LINK = (Button) findViewById(R.id.link_button);
        GREETINGS = (TextView) findViewById(R.id.greeting_text);
        relWeb = findViewById(R.id.relWeb);
        mWebView = findViewById(R.id.webView);

        if (msgData != null) {
            // The parsed id is not kept; a missing or non-numeric MESSAGEID makes this throw
            // NumberFormatException and abort onCreate.
            Integer.parseInt(msgData.getString("MESSAGEID"));
            this.username = msgData.getString("USERID");
            // A missing USERID still renders, as "Hi, null".
            GREETINGS.setText("Hi, " + username);

            BACK_BUTTON.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        } else {
            finish();
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The preferences file is named "true"; RUNNING is stored as the string "false" on each
        // resume, written asynchronously by apply.
        SharedPreferences sharedPreferences = getSharedPreferences("true", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("RUNNING", "false");
        editor.apply();
    }
}
