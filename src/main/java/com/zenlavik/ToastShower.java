package com.zenlavik;

import com.zenlavik.widget.ToastUtil;

class ToastShower implements Runnable {
    final LiveFragment fragment;
    final String message;

    ToastShower(LiveFragment liveFragment, String text) {
        this.fragment = liveFragment;
        this.message = text;
    }

    @Override
    public void run() {
        // Silently dropped when the fragment is not added at the moment the runnable runs.
        if (this.fragment.isAdded()) {
            ToastUtil.makeToast(this.fragment.activity, this.message, 0).show();
        }
    }
}
