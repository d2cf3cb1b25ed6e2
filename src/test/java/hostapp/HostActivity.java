// Outside com.sysabex on purpose: UTActivityLifecycle leaves the SDK's own activities unwrapped.
package hostapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** The tests' host app: an EditText (id "edit") over two Buttons without ids. */
public class HostActivity extends Activity
{
    public final List<Integer> keys = new ArrayList<Integer>();
    public int clicks;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText edit = new EditText(this);
        edit.setId(android.R.id.edit);
        layout.addView(edit, LinearLayout.LayoutParams.MATCH_PARENT, 100);
        for (int i = 0; i < 2; i++)
        {
            Button button = new Button(this);
            button.setOnClickListener(v -> clicks++);
            layout.addView(button, LinearLayout.LayoutParams.MATCH_PARENT, 100);
        }
        setContentView(layout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        keys.add(keyCode);
        return true;
    }

    public View child(int index)
    {
        return ((LinearLayout) findViewById(android.R.id.edit).getParent()).getChildAt(index);
    }

    /** A screen of the host app with an action bar. */
    public static class WithActionBar extends Activity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            setTheme(android.R.style.Theme_Material_Light);
            super.onCreate(savedInstanceState);
        }
    }
}
