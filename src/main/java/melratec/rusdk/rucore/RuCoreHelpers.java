/*
 * Static device checks. One reports whether the UI mode is television. The other reports whether
 * the device is an Amazon model, judged by the manufacturer or, failing that, by the package that
 * installed the app.
 */
package melratec.rusdk.rucore;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

public class RuCoreHelpers {
    public static boolean GetIsAndroidTV(Context context)
    {
        boolean bTV = false;
        UiModeManager uiManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A null UiModeManager counts as not a TV.
        if( uiManager != null && uiManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION ) {
            bTV = true;
        }
        return bTV;
    }

    public static boolean GetIsAmazonModel(Context context) {
        boolean bRes = false;

        // The manufacturer is lowercased before comparing, so any casing of amazon matches.
        if( Build.MANUFACTURER.toLowerCase().equals("amazon") ) {
            bRes = true;
        }

        // Fall back to checking whether the app was installed from the Amazon store
        if( bRes == false && context != null ) {
            try {
                String packageInstallerName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                // A null installer name leaves the result false.
                if( packageInstallerName != null ) {
                    Log.d("RuCoreHelpers", "GetIsAmazonModel.packageInstallerName() = " + packageInstallerName);
                    bRes = packageInstallerName.equals("com.android.venezia");
                }
            }
            catch(Exception e) {

            }
        }

        return bRes;
    }
}
