/*
 * Shows the updated module's name and picture from the intent extras, plus a done button that
 * opens the main navigation. onCreate must load the data and bind the views before showModule
 * fills them.
 */
package io.dradetia.seed.ota;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.dradetia.seed.R;

import app.navigation.BitmapUtils;
import app.navigation.MainNavigation;
import app.navigation.StatusBarStyler;

public class OtaSuccessActivity extends AppCompatActivity {

    private String moduleName;
    private Bitmap moduleImage;
    private View btnDone;
    private TextView tvName;
    private ImageView ivPicture;

    private void showModule() {
        tvName.setText(moduleName);
        ivPicture.setImageBitmap(moduleImage);
        // The listener is set once in onCreate and stays for the life of the screen.
        btnDone.setOnClickListener(v -> MainNavigation.open(OtaSuccessActivity.this, true));
    }

    private void bindViews() {
        tvName = (TextView) findViewById(R.id.ota_success_module_name);
        ivPicture = (ImageView) findViewById(R.id.ota_success_module_picture);
        btnDone = findViewById(R.id.ota_success_done);
    }

    /**
     * The image comes from the folder and file extras, with _common.png passed as the fallback
     * file name.
     */
    private void loadModuleData() {
        moduleName = getIntent().getStringExtra("ota.module.name");
        String moduleFolder = getIntent().getStringExtra("ota.module.images_path");
        String moduleFile = getIntent().getStringExtra("ota.module.image_name");
        moduleImage = BitmapUtils.loadBitmapWithDefault(this, moduleFolder, moduleFile, "_common.png");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_ota_success);
        StatusBarStyler.setupEdgeToEdge(this, R.id.ota_body);
        loadModuleData();
        bindViews();
        showModule();
    }
}
