/*
 * Base for fragments that get the back key first. In onCreate it keeps the host activity if that
 * activity implements BackHandledInterface. In onStart it registers itself there as the selected
 * fragment, so the host can route back presses to its onBackPressed.
 */
package com.solrolor.eservice.main.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 可处理返回键的Fragment：显示时告诉宿主Activity（BackHandledInterface）由自己先处理返回键
 */
public abstract class BackHandledFragment extends Fragment {

	protected BackHandledInterface mBackHandledInterface;

	/**
	 * 返回键按下时调用；返回true表示已处理，宿主不再处理
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() instanceof BackHandledInterface) {
			mBackHandledInterface = (BackHandledInterface) getActivity();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// This is null when the host does not implement the interface, and the fragment then never
		// registers.
		if (mBackHandledInterface != null) {
			mBackHandledInterface.setSelectedFragment(this);
		}
	}
}
