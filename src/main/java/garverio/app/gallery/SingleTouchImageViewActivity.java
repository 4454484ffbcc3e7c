/*
 * Shows one image, loaded from a URL passed in the launching intent, in a zoomable TouchImageView
 * under a toolbar whose up arrow goes back. onCreate builds the loader options and starts the
 * load. initViews finds the toolbar and setAppBar installs it.
 */
package garverio.app.gallery;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import garverio.app.R;
import garverio.app.redesign.activities.BasicAppCompatActivity;

public class SingleTouchImageViewActivity extends BasicAppCompatActivity {

	DisplayImageOptions options;

    Toolbar toolbar;

	/**
	 * Stays null until onCreate looks it up in the layout; the loader then draws into it
	 * asynchronously.
	 */
	TouchImageView img = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public void initViews() {
        super.initViews();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_touchimageview);
				
		
        // An empty URL shows a transparent placeholder, the view is cleared before loading,
        // results are cached on disc and in memory, and the bitmap fades in over 300 ms.
        options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(android.R.color.transparent)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.cacheInMemory()
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
        
        img = (TouchImageView) findViewById(R.id.img);         
        // The launching intent must carry extras with a string under "imageURL".
        String url = getIntent().getExtras().getString("imageURL");

        imageLoader.displayImage(url, img, options);
	}

    @Override
    public void setAppBar() {
        super.setAppBar();
        // Depends on initViews having already set toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Kommentare");
    }
}
