/*
 * Binds one picture row of the detail view. setItemIDs finds the ImageView in the inflated row,
 * setViewHolderInformation stores the ImageItem's URL in the view's tag and in imageURL, and
 * addImageToDisplayQueue passes both to the given ImageLoader. setItemIDs must run first, because
 * the other two use image.
 */
package garverio.app.redesign.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import garverio.app.R;
import garverio.app.redesign.model.ImageItem;

public class DetailImagesViewHolder {
	
	public ImageView image = null;

	public String imageURL = null;

	/**
	 * Null or empty URLs show the large placeholder, RGB_565 stores two bytes per pixel, and
	 * loaded images fade in over 300 ms.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	  .showImageForEmptyUri(R.drawable.placeholder_large) 
	  .resetViewBeforeLoading(true)  
	  .cacheOnDisc(true) 
	  .cacheInMemory(true) 
	  .bitmapConfig(Bitmap.Config.RGB_565)
	  .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	  .displayer(new FadeInBitmapDisplayer(300, true, false, false))
	  .build();
	
	public void setItemIDs(View itemView)
	{
		image = (ImageView) itemView
				.findViewById(R.id.detail_view_item_image);
	}
	
	public void setViewHolderInformation(ImageItem model)
	{
		if(model != null)
		{
			image.setTag(model.url);
			this.imageURL = model.url;
		}
	}

	public int getItemID() {
		return R.layout.detail_view_pic_item;
	}
		
	public void addImageToDisplayQueue(ImageLoader img)
	{
		img.displayImage(this.imageURL, image, options);
	}

}
