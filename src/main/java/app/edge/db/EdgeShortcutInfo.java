/*
 * Maps a Room entity's ten private fields to the table's columns through getters and setters. The
 * alias accessors read and write the same field as the main ones, so a value set under one name
 * shows under all of that field's names.
 */
package app.edge.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored shortcut, a row of table EdgeShortcutInfo. The columns are those that
 * EdgeShortcutDatabase's migrations create. Callers name the same columns in several ways, so
 * each column also has the accessors of its other names: id (shortcutId), package (packageName),
 * userHandle (user), name (contactName), phoneNumber, title and number (contactNumber),
 * type (edgeShortcutType), rank (position), selected and removed (stale).
 */
@Entity(tableName = "EdgeShortcutInfo")
public class EdgeShortcutInfo {

    /**
     * Starts as an empty string rather than null because the key is marked NonNull; ShortcutDao's
     * REPLACE inserts overwrite any row with the same id.
     */
    @PrimaryKey
    @NonNull
    private String shortcutId = "";
    private String packageName;
    private String user;
    private String contactName;
    private String contactNumber;
    private String lookupKey;
    /**
     * Integer and Boolean rather than int and boolean, so these columns can hold null and a row
     * read back may carry null; unboxing such a value throws NullPointerException.
     */
    private Integer edgeShortcutType;
    private Integer position;
    private Boolean stale;
    private String activityName;

    @NonNull
    public String getShortcutId() { return shortcutId; }
    public void setShortcutId(@NonNull String shortcutId) { this.shortcutId = shortcutId; }
    public String getId() { return shortcutId; }
    public void setId(String id) { this.shortcutId = id; }

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getPackage() { return packageName; }
    public void setPackage(String packageName) { this.packageName = packageName; }

    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getUserHandle() { return user; }
    public void setUserHandle(String user) { this.user = user; }

    public String getContactName() { return contactName; }
    public void setContactName(String contactName) { this.contactName = contactName; }
    public String getName() { return contactName; }
    public void setName(String name) { this.contactName = name; }

    public String getContactNumber() { return contactNumber; }
    public void setContactNumber(String contactNumber) { this.contactNumber = contactNumber; }
    public String getPhoneNumber() { return contactNumber; }
    public void setPhoneNumber(String phoneNumber) { this.contactNumber = phoneNumber; }
    /**
     * The title and the phone number share contactNumber with setNumber, so setting a title
     * overwrites the stored number, and a number row reads the same string under all three names.
     */
    public String getTitle() { return contactNumber; }
    public void setTitle(String title) { this.contactNumber = title; }
    /**
     * There is only a setter under this name; reads go through getContactNumber or its aliases.
     */
    public void setNumber(String number) { this.contactNumber = number; }

    public String getLookupKey() { return lookupKey; }
    public void setLookupKey(String lookupKey) { this.lookupKey = lookupKey; }

    public Integer getEdgeShortcutType() { return edgeShortcutType; }
    public void setEdgeShortcutType(Integer edgeShortcutType) { this.edgeShortcutType = edgeShortcutType; }
    public Integer getType() { return edgeShortcutType; }
    public void setType(Integer type) { this.edgeShortcutType = type; }

    public Integer getPosition() { return position; }
    public void setPosition(Integer position) { this.position = position; }
    /**
     * rank and position are one field; ShortcutDao orders its lists by this column.
     */
    public Integer getRank() { return position; }
    public void setRank(Integer rank) { this.position = rank; }

    public Boolean getStale() { return stale; }
    public void setStale(Boolean stale) { this.stale = stale; }
    /**
     * selected, removed and stale are one field, so marking a row selected also makes getRemoved
     * and getStale return true.
     */
    public Boolean getSelected() { return stale; }
    public void setSelected(Boolean selected) { this.stale = selected; }
    public Boolean getRemoved() { return stale; }
    public void setRemoved(Boolean removed) { this.stale = removed; }

    public String getActivityName() { return activityName; }
    public void setActivityName(String activityName) { this.activityName = activityName; }

    @NonNull
    @Override
    public String toString() {
        // Lists every field, the contact name and number among them, so a logged row shows them
        // all.
        return "EdgeShortcutInfo{shortcutId=" + shortcutId + ", packageName=" + packageName
                + ", user=" + user + ", contactName=" + contactName + ", contactNumber="
                + contactNumber + ", lookupKey=" + lookupKey + ", edgeShortcutType="
                + edgeShortcutType + ", position=" + position + ", stale=" + stale
                + ", activityName=" + activityName + "}";
    }
}
