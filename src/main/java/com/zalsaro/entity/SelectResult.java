/*
 * A search result item that can be passed between screens as a Parcelable. uid, name and value1
 * are fixed at construction, while value2 and the selected value can change later. writeToParcel
 * and CREATOR must use the same field order: uid, name, value1, value2, then selected. Adding a
 * field means changing both in step.
 */
package com.zalsaro.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 搜索页选中的一项
 */
public class SelectResult implements Parcelable {
    private final String uid;
    private final String name;
    private final String value1;
    private String value2;
    /**
     * Stays 0 until setSelected is called.
     */
    private int selected;

    public SelectResult(String uid, String name, String value1) {
        this.uid = uid;
        this.name = name;
        this.value1 = value1;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getValue1() {
        return value1;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(value1);
        dest.writeString(value2);
        dest.writeInt(selected);
    }

    public static final Creator<SelectResult> CREATOR = new Creator<SelectResult>() {
        @Override
        public SelectResult createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads fill uid, name and value1
            // in the order they were written.
            SelectResult result = new SelectResult(in.readString(), in.readString(), in.readString());
            result.setValue2(in.readString());
            result.setSelected(in.readInt());
            return result;
        }

        @Override
        public SelectResult[] newArray(int size) {
            return new SelectResult[size];
        }
    };
}
