/*
 * One intro page that inflates the third app-intro layout and supplies no transform items,
 * returning an empty array rather than null.
 */
package com.solrotra.busservice.controller.fragment.appintro;

import com.solrolor.eservice.R;
import com.solrotra.busservice.thirdparty.slidingtutorial.PageFragment;
import com.solrotra.busservice.thirdparty.slidingtutorial.TransformItem;

public class ThirdFragment extends PageFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.bus_fragment_appintro_third;
    }

    @Override
    protected TransformItem[] provideTransformItems() {
        return new TransformItem[0];
    }
}
