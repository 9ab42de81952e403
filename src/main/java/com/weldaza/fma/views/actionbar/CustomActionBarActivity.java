/*
 * Contract that lets views set the hosting activity's action bar title and custom view.
 */
package com.weldaza.fma.views.actionbar;

import android.view.View;

public interface CustomActionBarActivity {

	void setActionBarTitle(int id);
	void setActionBarCustomView(View view);
	View getActionBarCustomView();
	void setActionBarCustomViewId(int layoutId);

}
