/*
 * Holds one language choice, with a local row key, the server id, name, symbol and a selection
 * flag, and can be passed in Intents or Bundles through Parcelable.
 */
package com.pelvedor.swiftryde.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A language (JSON "languages[]": id, name, symbol) and the Room entity of table `languages`.
 * Java so that Kotlin callers can use both `isSelected` and `selected`.
 */
public class LanguageModel implements Parcelable {
    /**
     * Local row key, kept apart from the server's id.
     */
    private int pid;
    private Integer id;
    private String name;
    private String symbol;
    private boolean isSelected;

    public LanguageModel() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later field.
     */
    protected LanguageModel(Parcel in) {
        pid = in.readInt();
        // readValue and writeValue keep a null id null, which readInt could not.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        symbol = in.readString();
        // Any nonzero byte reads as selected, matching the 1 or 0 written below.
        isSelected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pid);
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(symbol);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flags are reported.
        return 0;
    }

    public static final Creator<LanguageModel> CREATOR = new Creator<LanguageModel>() {
        @Override
        public LanguageModel createFromParcel(Parcel in) {
            return new LanguageModel(in);
        }

        @Override
        public LanguageModel[] newArray(int size) {
            return new LanguageModel[size];
        }
    };

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean getSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
