/*
 * Base for map screens: initView fetches the AMap 2D SupportMapFragment with id smfm from the
 * child fragment manager, and mapFragment is null if the layout lacks it.
 */
package com.norratra.fire.base;

import com.amap.api.maps2d.SupportMapFragment;
import com.norratra.fire.R;

public abstract class BaseMapFragment extends BaseFragment {
    protected  SupportMapFragment mapFragment;
    @Override
    public void initView() {
        mapFragment =  (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.smfm);
    }
}
