package com.renvevik.android.fragment;

import com.renvevik.android.R;

import org.xutils.view.annotation.ContentView;

/**
 * Layout comes entirely from the annotation, inflated through BaseFragment's injection.
 */
@ContentView(R.layout.fragment_module1)
public class ModuleAFragment extends BaseFragment  {

    public ModuleAFragment() {

    }
}
