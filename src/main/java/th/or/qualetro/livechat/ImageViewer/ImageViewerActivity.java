/*
 * Shows one image, loaded with Picasso from a path passed in the starting intent, over a progress
 * bar that stays up until the load ends. On failure the progress bar is hidden and a can't-connect
 * message is shown; a back button closes the screen as system back does.
 */
package th.or.qualetro.livechat.ImageViewer;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ortiz.touchview.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import th.or.qualetro.livechat.Base.BaseActivity;
import th.or.qualetro.livechat.R;

public class ImageViewerActivity extends BaseActivity {

    /**
     * Intent extra key under which callers put the image path.
     */
    public static String IMAGE_PATH = "imagePath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_viewer);

        TouchImageView imageView = findViewById(R.id.imageView);
        final ProgressBar loadingPgb = findViewById(R.id.loadingPgb);
        final TextView errorMessage = findViewById(R.id.errorMessage);

        loadingPgb.setVisibility(View.VISIBLE);

        String imagePath = getIntent().getStringExtra(IMAGE_PATH);
        // Without the extra nothing is loaded and the progress bar is left visible.
        if (imagePath != null) {
            Picasso.get().load(imagePath).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    loadingPgb.setVisibility(View.GONE);
                    errorMessage.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    loadingPgb.setVisibility(View.GONE);
                    errorMessage.setText(R.string.cant_connect_to_server);
                    errorMessage.setVisibility(View.VISIBLE);
                }
            });
        }

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
