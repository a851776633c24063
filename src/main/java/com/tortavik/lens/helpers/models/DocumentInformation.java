package com.tortavik.lens.helpers.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the SDK knows about one captured document: its type, categories, capture results and where
 * and when it was taken. Stored as a JSON string with each queued upload. Written in Java so Kotlin
 * can read it both as properties and with the get...() calls.
 */
public class DocumentInformation {
    private static final String UPLOAD_ID = "upload_id";
    private static final String DOCUMENT_TYPE = "document_type";
    private static final String CATEGORIES = "categories";
    private static final String DOCUMENT_DETECTED = "document_detected";
    private static final String AUTO_CROPPED = "auto_cropped";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String DATE = "date";

    @Nullable private String uploadId;
    @Nullable private String documentType;
    @Nullable private JSONArray categories;
    /** 1 when a document was detected in the image, else 0. */
    private int documentDetected;
    /** 1 when the image was cropped automatically, else 0. */
    private int autoCropped;
    @Nullable private Double latitude;
    @Nullable private Double longitude;
    @Nullable private String date;

    public DocumentInformation() {
    }

    @Nullable public String getUploadId() { return uploadId; }
    public void setUploadId(@Nullable String uploadId) { this.uploadId = uploadId; }

    @Nullable public String getDocumentType() { return documentType; }
    public void setDocumentType(@Nullable String documentType) { this.documentType = documentType; }

    @Nullable public JSONArray getCategories() { return categories; }
    public void setCategories(@Nullable JSONArray categories) { this.categories = categories; }

    public int getDocumentDetected() { return documentDetected; }
    public void setDocumentDetected(int documentDetected) { this.documentDetected = documentDetected; }

    public int getAutoCropped() { return autoCropped; }
    public void setAutoCropped(int autoCropped) { this.autoCropped = autoCropped; }

    @Nullable public Double getLatitude() { return latitude; }
    public void setLatitude(@Nullable Double latitude) { this.latitude = latitude; }

    @Nullable public Double getLongitude() { return longitude; }
    public void setLongitude(@Nullable Double longitude) { this.longitude = longitude; }

    @Nullable public String getDate() { return date; }
    public void setDate(@Nullable String date) { this.date = date; }

    /**
     * Serialises every field; null fields are left out. Returns null if the JSON cannot be built.
     */
    @Nullable
    public static String toJsonString(@NonNull DocumentInformation information) {
        try {
            JSONObject json = new JSONObject();
            json.put(UPLOAD_ID, information.uploadId);
            json.put(DOCUMENT_TYPE, information.documentType);
            json.put(CATEGORIES, information.categories);
            json.put(DOCUMENT_DETECTED, information.documentDetected);
            json.put(AUTO_CROPPED, information.autoCropped);
            json.put(LATITUDE, information.latitude);
            json.put(LONGITUDE, information.longitude);
            json.put(DATE, information.date);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Reads what toJsonString wrote. A null, blank or unreadable string gives an empty object.
     */
    @NonNull
    public static DocumentInformation fromJson(@Nullable String jsonString) {
        DocumentInformation information = new DocumentInformation();
        if (jsonString == null || jsonString.trim().isEmpty()) {
            return information;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            information.uploadId = json.has(UPLOAD_ID) ? json.getString(UPLOAD_ID) : null;
            information.documentType = json.has(DOCUMENT_TYPE) ? json.getString(DOCUMENT_TYPE) : null;
            information.categories = json.optJSONArray(CATEGORIES);
            information.documentDetected = json.optInt(DOCUMENT_DETECTED, 0);
            information.autoCropped = json.optInt(AUTO_CROPPED, 0);
            information.latitude = json.has(LATITUDE) ? json.getDouble(LATITUDE) : null;
            information.longitude = json.has(LONGITUDE) ? json.getDouble(LONGITUDE) : null;
            information.date = json.has(DATE) ? json.getString(DATE) : null;
        } catch (JSONException e) {
            return new DocumentInformation();
        }
        return information;
    }
}
