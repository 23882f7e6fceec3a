/*
 * Sets the activity's backPressedOnce flag back to false whenever it runs.
 */
package com.zenlavik;

class ResetFlagTask implements Runnable
{
    final MainActivity activity;

    ResetFlagTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.backPressedOnce = false;
    }
}
