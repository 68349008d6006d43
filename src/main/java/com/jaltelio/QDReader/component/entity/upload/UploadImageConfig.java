/*
 * Holds an image upload configuration for Gson. Each SerializedName maps a capitalized JSON key,
 * such as Bucket or Sign, to the prefixed private field, so the Java field names can change
 * without changing the JSON keys.
 */
package com.jaltelio.QDReader.component.entity.upload;

import com.google.gson.annotations.SerializedName;

public class UploadImageConfig
{
    @SerializedName("Bucket")
    private String mBucket;
    @SerializedName("CosPath")
    private String mCosPath;
    @SerializedName("Folder")
    private String mFolder;
    @SerializedName("Sign")
    private String mSign;

    public String getBucket()
    {
        return this.mBucket;
    }

    public String getCosPath()
    {
        return this.mCosPath;
    }

    public String getFolder()
    {
        return this.mFolder;
    }

    public String getSign()
    {
        return this.mSign;
    }

    public void setBucket(String bucket)
    {
        this.mBucket = bucket;
    }

    public void setCosPath(String cosPath)
    {
        this.mCosPath = cosPath;
    }

    public void setFolder(String folder)
    {
        this.mFolder = folder;
    }

    public void setSign(String sign)
    {
        this.mSign = sign;
    }
}
