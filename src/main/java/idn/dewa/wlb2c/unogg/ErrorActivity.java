/*
 * Shows the error screen, and if the launching intent's ERROR extra is exactly "CONNECTION" it
 * swaps in err_connection; any other value or a missing extra leaves the layout's own text.
 */
package idn.dewa.wlb2c.unogg;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        TextView txtMessage = findViewById(R.id.txt_message);
        if ("CONNECTION".equals(getIntent().getStringExtra("ERROR"))) {
            txtMessage.setText(R.string.err_connection);
        }
    }
}
