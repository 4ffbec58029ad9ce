// Stand-in for the device platform's vendor check-in group: it writes the group's values to the
// log instead of the device's check-in service.
package com.motorola.common.instrumentation;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public final class CheckinGroup {

    private final String groupName;

    public CheckinGroup(String groupName) {
        this.groupName = groupName;
    }

    public void checkinSave(Context context, Hashtable<String, Object> values) {
        Log.i("CheckinGroup", groupName + " " + values);
    }
}
