/*
 * Holds one compliment a rider can give a driver, with the server's fields next to two pieces of
 * screen state, selected and first.
 */
package com.pelvedor.swiftryde.models;

/**
 * A compliment for the driver (JSON "compliments[]": id, title, description, image).
 * Java so that Kotlin callers can use both `isSelected`/`selected` and `isFirst`/`first`.
 */
public class ComplimentModel {
    private int id;
    /**
     * Text fields start empty, so a missing JSON key gives "" rather than null.
     */
    private String title = "";
    private String description = "";
    private String image = "";
    private boolean selected = false;
    /**
     * first is true for each new compliment; only setFirst changes it.
     */
    private boolean first = true;

    public ComplimentModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isFirst() {
        return first;
    }

    public boolean getFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }
}
