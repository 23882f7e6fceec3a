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
        // Silently dropped when f() is false at the moment the runnable runs.
        if (this.fragment.f()) {
            ToastUtil.makeToast(this.fragment.activity, this.message, 0).show();
        }
    }
}
