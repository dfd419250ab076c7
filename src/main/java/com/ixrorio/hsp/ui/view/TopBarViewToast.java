package com.ixrorio.hsp.ui.view;

import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiUri;

/**
 * The top bar registered as the "topbar" UI uri beside the terms of use view.
 */
public class TopBarViewToast extends ContentViewContainer {

    public TopBarViewToast(HSPUiUri uri) {
        super(uri);
    }
}
