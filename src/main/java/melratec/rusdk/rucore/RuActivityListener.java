/*
 * Declares the lifecycle hooks an activity forwards to a component such as RuGooglePlay, which
 * implements every one; the back-press and activity-result hooks return a boolean to the caller.
 */
package melratec.rusdk.rucore;

import android.content.Intent;
import android.os.Bundle;

/**
 * The activity listener interface that is called via the activity.
 */
public interface RuActivityListener {
    public void onActivityResume();
    public void onActivitySaveInstanceState(Bundle outState);
    public void onActivityPause();
    public boolean onActivityBackPressed();
    public void onActivityStart();
    public void onActivityStop();
    public boolean onActivityResult(int request, int response, Intent data);
    public void onActivityDestroy();
}
