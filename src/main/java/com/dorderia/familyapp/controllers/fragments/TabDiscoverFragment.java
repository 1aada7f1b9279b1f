/*
 * Discover tab that shows only a placeholder image. When its views load, it picks the Chinese or
 * the default coming-soon drawable from the language flag of the current cache.
 */
package com.dorderia.familyapp.controllers.fragments;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.models.Cache;
import com.sn.annotation.SNInjectElement;
import com.sn.main.SNElement;

public class TabDiscoverFragment extends BaseFragment {

    @SNInjectElement(id = R.id.discoverBackImage)
    SNElement discoverBackImage;

    @Override
    public int onLayout() {
        return R.layout.fragment_discover;
    }


    @Override
    public void onVisible() {
        super.onVisible();

    }

    @Override
    public void onLoadElement(SNElement element) {
        super.onLoadElement(element);
        // The image is chosen once, at element load. onVisible does not refresh it.
        Cache cache = Cache.instance($).getCurrentCache();

        if (cache.isChinese()){
            discoverBackImage.image(getResources().getDrawable(R.drawable.coming_soon_cn));
        }else {
            discoverBackImage.image(getResources().getDrawable(R.drawable.coming_soon));
        }

    }
}
