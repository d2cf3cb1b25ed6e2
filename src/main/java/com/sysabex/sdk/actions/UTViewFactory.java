package com.sysabex.sdk.actions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Gives the reader of a tapped view, tagged by the kind of view it is.
 */
public class UTViewFactory
{
    /**
     * Null for views that are none of: button, edit, text, image, layout.
     */
    public static ViewActionReader getViewReader(View view)
    {
        String tag = view instanceof Button ? "button"
                : view instanceof EditText ? "edit"
                : view instanceof TextView ? "text"
                : view instanceof ImageView ? "image"
                : view instanceof ViewGroup ? "layout"
                : null;
        return tag == null ? null : new TaggedViewReader(view, tag);
    }

    private static class TaggedViewReader extends ViewActionReader<View>
    {
        TaggedViewReader(View view, String tag)
        {
            super(view);
            mElementTag = tag;
        }
    }
}
