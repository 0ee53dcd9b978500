/*
 * Carries one file's metadata as a mutable bean: identifier, name, MIME type, size, starred flag,
 * and creation and modification times in the Google API client's DateTime type. Each setter stores
 * its argument as given, and each getter returns the stored field, with no validation.
 */
package com.alririo.profit.tool;

import com.google.api.client.util.DateTime;

public class GoogleDriveFileHolder
{
    private DateTime createdTime;
    private String id;
    private String mimeType;
    private DateTime modifiedTime;
    private String name;
    /**
     * This is a primitive, so a size that was never set reads as 0, the same as an empty file.
     */
    private long size;
    /**
     * This is boxed, unlike size, so it stays null until set, and any caller that unboxes it must
     * allow for that.
     */
    private Boolean starred;
    public GoogleDriveFileHolder()
    {
    }
    public DateTime getCreatedTime()
    {
        return createdTime;
    }
    public String getId()
    {
        return id;
    }
    public String getMimeType()
    {
        return mimeType;
    }
    public DateTime getModifiedTime()
    {
        return modifiedTime;
    }
    public String getName()
    {
        return name;
    }
    public long getSize()
    {
        return size;
    }
    public Boolean getStarred()
    {
        return starred;
    }
    public void setCreatedTime(DateTime createdTime)
    {
        this.createdTime = createdTime;
    }
    public void setId(String id)
    {
        this.id = id;
    }
    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }
    public void setModifiedTime(DateTime modifiedTime)
    {
        this.modifiedTime = modifiedTime;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public void setSize(long size)
    {
        this.size = size;
    }
    public void setStarred(Boolean starred)
    {
        this.starred = starred;
    }
}
