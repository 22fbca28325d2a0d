package com.motorola.inputmethod.motosmarthandwriting;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

/**
 * Util class of Setup module
 */
public class SetupUtil {

    public static final String TAG = "SETUP";
    public static final boolean BOOLEAN_DEFAULT = false;
    public static final int INT_DEFAULT = 0;
    public static final String STRING_DEFAULT = null;

    public static int LIST_ITEM_HEIGHT = 65;

    public static final String AUTHORITY = "settings";
    public static final String ENABLED_INPUT_METHODS = "enabled_input_methods";
    public static final String NAME = "name";
    public static final String VALUE = "value";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/secure");

    /**
     * get int value by boolean, because setting DB just stores the string or
     * int.
     *
     * @param b
     * @return int
     */
    public static int getIntByBool(boolean b) {
        // Stored mapping is true → 0 and false → 1.
        return b ? 0 : 1;
    }

    /**
     * get boolean by int value
     *
     * @param i
     * @return boolean
     */
    public static boolean getBoolByInt(int i) {
        // Inverse of getIntByBool: 0 → true, any other value → false.
        return i == 0 ? true : false;
    }

    /**
     * Common judge for the service existence
     *
     * @param pm
     *            the component PackageManager instance
     * @param res
     *            the resources used to resolve the ids
     * @param pkg_Id
     *            the resource Id of target package
     * @param cls_Id
     *            the resource Id of target class
     * @return result
     */
    public static boolean hasService(PackageManager pm, Resources res,
            int pkg_Id, int cls_Id) {
        boolean rst = false;
        // Both the package and the class name come from string resources.
        ComponentName cName = new ComponentName(res.getString(pkg_Id), res
                .getString(cls_Id));
        try {
            // Flags 0 asks only whether the component exists. A missing component throws and
            // yields false.
            ServiceInfo info = pm.getServiceInfo(cName, 0);
            if (info != null) {
                rst = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            rst = false;
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Put string *value* into the name-param *name* in the database
     *
     * @param resolver
     * @param value
     * @return boolean result of this operation
     */
    public static boolean putString(ContentResolver resolver, String value) {
        boolean rst = true;
        try {
            ContentValues values = new ContentValues();
            // The key is always enabled_input_methods; only the value varies.
            values.put(NAME, ENABLED_INPUT_METHODS);
            values.put(VALUE, value);
            // The returned Uri is ignored. true means only that no SQLException was thrown, and
            // other exceptions propagate.
            resolver.insert(CONTENT_URI, values);
        } catch (SQLException e) {
            Log.e(TAG, "Can't set key " + ENABLED_INPUT_METHODS + " in "
                    + CONTENT_URI, e);
            rst = false;
        }

        return rst;
    }

    /*
     * helper methods to judge the specific IMs enabled or not
     */
    public static boolean haveQwerty(Resources res, String id) {
        // All four checks are substring tests on the enabled-methods string.
        String pkg = res.getString(R.string.pkg_im_Qwerty);
        String cls = res.getString(R.string.cls_im_Qwerty);
        return containIM(id, pkg, cls);
    }

    public static boolean haveBell(Resources res, String id) {
        String pkg = res.getString(R.string.pkg_im_Bellpad);
        String cls = res.getString(R.string.cls_im_Bellpad);
        return containIM(id, pkg, cls);
    }

    public static boolean haveFSHW(Resources res, String id) {
        String pkg = res.getString(R.string.pkg_im_FSHW);
        String cls = res.getString(R.string.cls_im_FSHW);
        return containIM(id, pkg, cls);
    }

    public static boolean haveMSHW(Resources res, String id) {
        String pkg = res.getString(R.string.pkg_im_MSHW);
        String cls = res.getString(R.string.cls_im_MSHW);
        return containIM(id, pkg, cls);
    }

    private static boolean containIM(String id, String pkg, String cls) {
        // Any null argument gives false. Package and class must each occur somewhere in id.
        if (id != null && pkg != null && cls != null) {
            return id.contains(pkg) && id.contains(cls);
        }
        return false;
    }
}
