/*
 * Holds details about an app build. The JSON constructor fills only the id, version number, remark
 * and build number. Release date, bundle identifier, OS type and download URL stay null unless
 * their setters are called.
 */
package com.lorrelix.neodoctor.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetail {
    /**
     * Key names are private, so only this class's constructor uses them.
     */
    private static final String ID_APP_DETAILS_KEY = "idAppDetail";
    private static final String VERSION_NUMBER_KEY = "versionNumber";
    private static final String REMARK_KEY = "remark";
    /**
     * The build number is read from this key, whose name differs from the field's name.
     */
    private static final String SVN_REVISION_NO_KEY = "svnRevisionBuildNumber";

    private int idAppDetail;
    private int buildNumber;
    private Date releaseDate;
    private String bundleIdentifier;
    private String versionNumber;
    private String remark;
    private String osType;
    private String downloadUrl;

    /**
     * Leaves both ints at 0 and every object field null until the setters run.
     */
    public AppDetail() {
    }

    /**
     * The argument must not be null, because isNull is called on it directly with no guard. A key
     * that is absent or JSON null leaves its field at the default. For example,
     * {"idAppDetail":7,"remark":null} sets idAppDetail to 7, leaves remark null and leaves
     * buildNumber at 0. A present key whose value cannot be converted throws JSONException.
     */
    public AppDetail(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull(ID_APP_DETAILS_KEY)) {
            setIdAppDetail(jsonObject.getInt(ID_APP_DETAILS_KEY));
        }
        if (!jsonObject.isNull(VERSION_NUMBER_KEY)) {
            setVersionNumber(jsonObject.getString(VERSION_NUMBER_KEY));
        }
        if (!jsonObject.isNull(REMARK_KEY)) {
            setRemark(jsonObject.getString(REMARK_KEY));
        }
        if (!jsonObject.isNull(SVN_REVISION_NO_KEY)) {
            setBuildNumber(jsonObject.getInt(SVN_REVISION_NO_KEY));
        }
    }

    public int getIdAppDetail() {
        return idAppDetail;
    }

    public void setIdAppDetail(int idAppDetail) {
        this.idAppDetail = idAppDetail;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(int buildNumber) {
        this.buildNumber = buildNumber;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getBundleIdentifier() {
        return bundleIdentifier;
    }

    public void setBundleIdentifier(String bundleIdentifier) {
        this.bundleIdentifier = bundleIdentifier;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
