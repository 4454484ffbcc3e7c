/*
 * Base activity that offers each back press to one registered listener first. It falls back to
 * normal back handling when no listener is set or the listener returns false.
 */
package garverio.app.utils;

import android.support.v4.app.FragmentActivity;

public class ParentFragmentActivity extends FragmentActivity {

    protected OnBackPressedListener onBackPressedListener;

    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


	public void setOnBackPressedListener(OnBackPressedListener listener)
			 {
		Log.v("breakdevWetter", "onBackPressedListener");
		
		onBackPressedListener = listener;
	}

	@Override
	public void onBackPressed() {
		if( onBackPressedListener == null || onBackPressedListener.doBack() == false )
			super.onBackPressed();
	}
	
}
