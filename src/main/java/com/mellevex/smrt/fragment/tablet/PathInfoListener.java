/*
 * Callback that marks the path fragment busy whenever process is called. The search mode argument
 * is ignored.
 */
package com.mellevex.smrt.fragment.tablet;

import com.mellevex.data.PathMode;
import com.mellevex.a.base.BaseHandler;

class PathInfoListener extends BaseHandler {

    PathInfoListener(PathInfoFragment fragment) {
    	
    	this.fragment = fragment;
    }

    @Override
    public void process(PathMode searchMode) {
        fragment.setBusy(true);
    }
    
    final PathInfoFragment fragment;
}
