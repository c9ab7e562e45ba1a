/*
 * Stand-in for the camera code scanner: the camera is a device and is not rebuilt here. The user
 * types the code a camera would read; it comes back as the "result" extra with RESULT_OK, and
 * Back returns RESULT_CANCELED.
 */
package zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    private EditText mEdtCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mEdtCode = new EditText(this);
        mEdtCode.setHint("输入编号");
        Button btnOk = new Button(this);
        btnOk.setText("确定");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("result", mEdtCode.getText().toString()));
                finish();
            }
        });
        layout.addView(mEdtCode);
        layout.addView(btnOk);
        setContentView(layout);
    }
}
