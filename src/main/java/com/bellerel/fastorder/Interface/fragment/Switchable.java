package com.bellerel.fastorder.Interface.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * fragment切换
 **/
public interface Switchable {
    /**
     * bundle carries the arguments meant for fragment_to.
     */
    void switchFragment(Fragment fragment_from, Fragment fragment_to, Bundle bundle);
}
