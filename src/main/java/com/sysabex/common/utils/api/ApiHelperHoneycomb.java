/*
 * Supplies Honeycomb-level overrides of the parent helper: view position and rotation go through
 * the View property methods, and a fixed context mode flag is returned.
 */
package com.sysabex.common.utils.api;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

public class ApiHelperHoneycomb extends ApiHelperGingerbreadMr1
{
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public float getViewX( View view )
	{
		return view.getX();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public float getViewY( View view )
	{
		return view.getY();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setRotation( View view, float value )
	{
		view.setRotation( value );
	}

    /**
     * Only a constant is read here, so no version annotation is needed for the caller.
     */
    @Override
    public int getContextWordReadableMode()
    {
        return Context.MODE_MULTI_PROCESS;
    }
}
