package com.zenlavik.video;

import android.app.Application;

/** The application base of the video views: the app's Application class extends it. */
public class BaseVideoApplication extends Application {
}
