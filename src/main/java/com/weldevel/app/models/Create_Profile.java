/*
 * Describes one field of a profile form: its key, name, type, mandatory flag, hint strings, the
 * user's entry, a value and a profile image reference. It is a plain Java-serializable object
 * rather than a Parcelable. The constructor starts the hint list empty so callers can add hints
 * without a null check, and sets up nothing else.
 */
package com.weldevel.app.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Create_Profile implements Serializable {
    private String fieldKey;
    private String fieldMandatory;
    private String fieldType;
    /**
     * Package-private and handed out live by getFieldHint, so additions made through either path
     * change this object.
     */
    ArrayList<String> fieldHint;
    private String fieldName;
    private String user_value;
    private String value;
    private String profile_image;

    public Create_Profile() {
        this.fieldHint = new ArrayList<>();
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldMandatory() {
        return fieldMandatory;
    }

    public void setFieldMandatory(String fieldMandatory) {
        this.fieldMandatory = fieldMandatory;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public ArrayList<String> getFieldHint() {
        return fieldHint;
    }

    /**
     * Replaces the list outright; passing null undoes the constructor's empty default.
     */
    public void setFieldHint(ArrayList<String> fieldHint) {
        this.fieldHint = fieldHint;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getUser_value() {
        return user_value;
    }

    public void setUser_value(String user_value) {
        this.user_value = user_value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }
}
