package com.ralmetra.bookbus.utils;

import android.view.View;
import android.widget.AdapterView;

/**
 * Row tap of an ActionSheetDialog; position indexes the items the sheet was built from.
 */
public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
