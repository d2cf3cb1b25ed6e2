package com.sysabex.common.features.modules;

import android.graphics.Bitmap;
import android.util.Log;

import com.sysabex.sdk.Sysabex;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves a video frame as a JPEG in <appDir>/UT-Screenshots/ut-video; returns its path, or null
 * if it could not be written.
 */
public class SaveFileModule extends BaseVideoModule<String, Bitmap>
{
    @Override
    public String doAction(Bitmap bitmap)
    {
        File file = new File(Sysabex.getAppDir() + "/UT-Screenshots/ut-video", "frame" + System.currentTimeMillis() + ".jpg");
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.close();
            return file.getAbsolutePath();
        }
        catch (Exception e)
        {
            Log.e("SaveFileModule", "Can't save the frame " + file, e);
            return null;
        }
    }
}
