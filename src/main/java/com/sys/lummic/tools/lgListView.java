package com.sys.lummic.tools;

import android.content.Context;
import android.widget.ListView;

/**
 * The list the config screens show their devices in; they use it as a plain ListView.
 */
public class lgListView extends ListView {
    public static final String TAG = "lgListView";

    public lgListView(Context context) {
        super(context);
    }
}
