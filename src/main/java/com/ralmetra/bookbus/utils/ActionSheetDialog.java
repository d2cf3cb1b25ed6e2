/*
 * Builds a bottom-anchored dialog entirely in code: a centred title, a list of the given strings
 * and a Cancel button, stacked vertically and stretched to the screen width. Callers chain title
 * and titleTextSize_SP after construction and register an OnOperItemClickL, which receives each
 * row tap with its position in the items array.
 */
package com.ralmetra.bookbus.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A bottom sheet with a title, one row per item and a cancel button. A row tap only reports the
 * row; the caller dismisses the sheet.
 */
public class ActionSheetDialog extends Dialog {

    private TextView tv_title;
    private OnOperItemClickL onOperItemClickL;

    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        tv_title = new TextView(context);
        tv_title.setGravity(Gravity.CENTER);
        // 10 dp is converted to pixels for the current density and truncated, e.g. 20 px at
        // density 2.0 and 15 px at 1.5.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        tv_title.setPadding(padding, padding, padding, padding);
        root.addView(tv_title);

        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at tap time, so it may be set after show(); with none set,
                // a tap does nothing.
                if (onOperItemClickL != null) {
                    onOperItemClickL.onOperItemClick(parent, view, position, id);
                }
            }
        });
        root.addView(listView);

        Button btn_cancel = new Button(context);
        btn_cancel.setText("Cancel");
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() dismisses the dialog and also fires any cancel listener, unlike a row
                // tap, which leaves the sheet open.
                cancel();
            }
        });
        root.addView(btn_cancel);

        setContentView(root);
        // Bottom gravity with full width and wrapped height makes the window sit as a sheet along
        // the bottom edge.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Acts on the view made in the constructor and returns this, so calls chain, as in new
     * ActionSheetDialog(...).title(...).titleTextSize_SP(14).
     */
    public ActionSheetDialog title(String title) {
        tv_title.setText(title);
        return this;
    }

    public ActionSheetDialog titleTextSize_SP(float size) {
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        this.onOperItemClickL = onOperItemClickL;
    }
}
