package com.alravio.withu.modules.camera;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.alravio.withu.R;
import com.alravio.withu.ui.activities.UploadMediaActivity;

import java.util.ArrayList;

import app.camera.settings.PreviewType;
import app.camera2.CameraResultListener;
import app.ui.clicks.CameraFragment;

/**
 * The camera screen. Extra "cType" is "photo" or "both" (photo or video), "from_Chat" marks a chat
 * capture, "previewType" picks the preview view (a PreviewType value, SURFACE by default). Each
 * capture of the CameraFragment opens the preview screen (UploadMediaActivity); what that screen
 * sends back ("media_list" of Content) becomes this screen's result (CameraResultListener), and a
 * preview left without sending returns to the camera.
 */
public class CameraActivity extends AppCompatActivity {

    public AppCompatActivity resource = this;
    public boolean fromChat;
    public final ActivityResultLauncher<Intent> previewLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CameraResultListener(this));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        fromChat = getIntent().getBooleanExtra("from_Chat", false);
        String cType = getIntent().getStringExtra("cType");
        getSupportFragmentManager().setFragmentResultListener(CameraFragment.RESULT_KEY, this,
                (key, result) -> showPreview(result.getString(CameraFragment.KEY_PATH)));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.camera_container, CameraFragment.newInstance(cType != null ? cType : "photo",
                            getIntent().getIntExtra("previewType", PreviewType.SURFACE.value)))
                    .commit();
        }
    }

    public void showPreview(String path) {
        if (path == null) return;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        Intent intent = new Intent(this, UploadMediaActivity.class);
        intent.putStringArrayListExtra("media_list", paths);
        intent.putExtra("from_Chat", fromChat);
        previewLauncher.launch(intent);
    }
}
