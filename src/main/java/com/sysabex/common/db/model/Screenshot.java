package com.sysabex.common.db.model;

/**
 * One saved video frame: its file, size in bytes, pixel size and the time it was taken.
 */
public class Screenshot
{
    private String mPath;
    private long mSize;
    private int mWidth;
    private int mHeight;
    private long mTimeStamp;

    public String getPath()
    {
        return mPath;
    }

    public void setPath(String path)
    {
        mPath = path;
    }

    public long getSize()
    {
        return mSize;
    }

    public void setSize(long size)
    {
        mSize = size;
    }

    public void setWidth(int width)
    {
        mWidth = width;
    }

    public void setHeight(int height)
    {
        mHeight = height;
    }

    public void setTimeStamp(long timeStamp)
    {
        mTimeStamp = timeStamp;
    }
}
