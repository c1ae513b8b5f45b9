package com.lanbera.quest;

import java.util.Vector;

/**
 * A resource item: a location, a title, a size, a weight and one value for
 * each of the custom keys.
 */

public class ResourceItem implements VariableStore {
    /**
     * Shared by every item, but each item sizes its values array from this array's length when it
     * is created, so set the keys before creating items.
     */
    public static String[] customKeys = new String[0];
    // entry title
    private String title;
    // entry location
    private String location;
    // weight is a general number, could be time to run the resource item
    private long weight = 0;
    // size of the resource byte count
    private long size;
    // one value per custom key
    private String values[] = new String[customKeys.length];
    /**
     * These indexes sit far above any custom key position, so get(int) and set(int) can tell the
     * fixed fields from positions in values.
     */
    private final static int TITLE_INDEX = 999991;
    private final static int LOCATION_INDEX = 999992;
    private final static int WEIGHT_INDEX = 999993;
    private final static int SIZE_INDEX = 999994;

    public ResourceItem() {
    }

    /**
     * Resource item with specific location, name and size
     */
    public ResourceItem(String loc, String name, long size) {
        this();
        location = loc;
        // A null name is stored as "", which makes getName fall back to the location.
        if (name != null) {
            title = name;
        } else {
            title = "";
        }
        this.size = size;
    }

    /**
     * Set the name of this resource
     */
    public void setTitle(String n) {
        title = n;
    }

    /**
     * Persistently store this resource item in the given output stream
     */
    synchronized public void writeData(java.io.DataOutput out) throws java.io.IOException {
        // Field order must match readData: location, title, size, then one string per custom key.
        // Weight is not stored.
        out.writeUTF(location);
        out.writeUTF(title);
        out.writeLong(size);
        for (int i = 0; i < values.length; i++) {
            // A null value is written as an empty string, so it reads back as "" and not null.
            if (values[i] != null) {
                out.writeUTF(values[i]);
            } else {
                out.writeUTF("");
            }
        }

    }

    /**
     * Read in the resource item from a persistent store
     */
    synchronized public void readData(java.io.DataInput in) throws java.io.IOException {
        location = in.readUTF();
        title = in.readUTF();
        size = in.readLong();
        // Reads as many strings as this item has slots, so the stream must have been written with
        // the same number of custom keys.
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readUTF();
        }
    }

    /**
     * Get a text object from this item.
     */
    public Object get(String key) {
        if (key.equals("title")) {
            return getName();
        } else if (key.equals("location")) {
            return location;
        }
        if (key.equals("size")) {
            return Long.toString(size);
        }
        if (key.equals("weight")) {
            return Long.toString(weight);
        }
        int i = indexOf(key);
        if (i < 0) {
            return null;
        }
        return values[i];
    }

    /**
     * Get the object value of the i'th index of this item.
     */
    public Object get(int i) {
        switch (i) {
            case TITLE_INDEX:
                return getName();
            case LOCATION_INDEX:
                return location;
            case WEIGHT_INDEX:
                return Long.toString(weight);
            case SIZE_INDEX:
                return Long.toString(size);
        }
        return values[i];
    }

    public int indexOf(String s) {
        if (s.equals("title")) {
            return TITLE_INDEX;
        } else if (s.equals("location")) {
            return LOCATION_INDEX;
        }
        if (s.equals("weight")) {
            return WEIGHT_INDEX;
        }
        if (s.equals("size")) {
            return SIZE_INDEX;
        }
        // A custom key's index is its position in customKeys.
        for (int i = 0; i < customKeys.length; i++) {
            if (s.equals(customKeys[i])) {
                return i;
            }
        }
        return -1;
    }

    synchronized public void set(String key, String vl) {
        int i = indexOf(key);
        set(i, vl);
    }

    synchronized public void set(int i, String vl) {
        if (i < 0) {
            return;
        }
        switch (i) {
            case TITLE_INDEX:
                title = vl;
                return;
            case LOCATION_INDEX:
                location = vl;
            return;
            case WEIGHT_INDEX:
                weight = Long.parseLong(vl);
                return;
            case SIZE_INDEX:
                size = Long.parseLong(vl);
                return;
        }
        values[i] = vl;
    }

    /**
     * Get the name or title of this item. If no name was assigned to it, return
     * the part of the location after the last slash, or the whole location if
     * it has no slash.
     */
    public String getName() {
        if (title != null && title.length() > 0) {
            return title;
        }
        // For example, "docs/a/b.html" gives "b.html", and "b.html" is returned whole.
        int pos = location.lastIndexOf("/");
        if (pos == -1) {
            return location;
        }
        return location.substring(pos + 1);
    }

    public String getDescription() {
        return location;
    }

    /**
     * Override to String to return the location
     */
    public String toString() {
        return location;
    }

    /**
     * Set the weight of this item
     */
    public void setTime(long ms) {
        weight = ms;
    }

    /**
     * Get the weight of this item
     */
    public long getTime() {
        return weight;
    }

    /**
     * Write the custom keys to a stream.
     */
    public void writeSnapshot(java.io.DataOutput out) throws java.io.IOException {
        out.writeInt(customKeys.length);
        for (int i = 0; i < customKeys.length; i++) {
            out.writeUTF(customKeys[i]);
        }
    }

    /**
     * Read in the custom keys from the stream.
     */
    public void readSnapshot(java.io.DataInput in) throws java.io.IOException {
        Vector list = new Vector();
        int count = in.readInt();
        // A negative count is rejected before any keys are read.
        if (count < 0) {
            throw new java.io.IOException("Invalid custom key count: " + count);
        }
        for (int i = 0; i < count; i++) {
            list.addElement(in.readUTF());
        }
        String[] keys = new String[list.size()];
        list.copyInto(keys);
        // This replaces the keys for all items, not only this one.
        customKeys = keys;
    }


    public static void setCustomKeys(String[] keys) {
        customKeys = keys;
    }

    public static String[] getCustomKeys() {
        return customKeys;
    }

}
