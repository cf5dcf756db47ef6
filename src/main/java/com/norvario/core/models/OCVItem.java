/*
 * Carries one list entry. ContactParser fills one through setters, and AboutParser builds one from
 * a BlogItem. Title, description and url start as empty strings, while the other strings, the date
 * and the feature stay null until set. The image, thumbnail and button lists are final and created
 * empty, so they grow only through the add methods or the returned Vectors. The two language maps
 * can be replaced whole.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * One entry of a blog, contact, about or search list. A Java bean, because Kotlin callers use both
 * {@code item.title} and {@code item.getTitle()}.
 */
public class OCVItem implements Serializable {
    /**
     * These empty defaults mean the getters return a non-null string unless a setter is passed
     * null.
     */
    private String title = "";
    private String description = "";
    private String url = "";
    private String twitID, agencyID, siteID, custodyStatus, inmateID, blogId, extraBGColor, extraTextColor;
    private String jobTitle, address, email, phone, faxNumber;
    /**
     * Stays 0 when unset, and ContactParser's optInt also gives 0 when the key is missing.
     */
    private int contactType;
    private Calendar date;
    private FeatureObject feature;
    private boolean showButton;
    private final Vector<String> imageUrls = new Vector<>();
    private final Vector<String> thumbUrls = new Vector<>();
    private final Vector<ButtonObject> buttons = new Vector<>();
    /**
     * Not final, so the setters below replace the map reference itself, and they may set it to
     * null.
     */
    private HashMap<String, String> lang_title = new HashMap<>();
    private HashMap<String, String> lang_content = new HashMap<>();

    public OCVItem() {}

    /**
     * Copies each BlogItem field only when it is non-null, so a missing field keeps the default
     * above.
     */
    public OCVItem(BlogItem item) {
        if (item.title != null) title = item.title;
        if (item.content != null) description = item.content;
        if (item.link != null) url = item.link;
        // twitID ends up as the last value the map's iteration yields. For a one-entry map, that
        // is its only value.
        if (item._id != null) for (String id : item._id.values()) twitID = id;
        // The blog date is in seconds, so it goes in with isMillis false.
        if (item.date != null) setTimebyEpoch(item.date.sec, false);
        // small and large are added independently. An image missing one size leaves the two lists
        // of different lengths, so index i of thumbUrls need not match index i of imageUrls.
        if (item.images != null) for (BlogItem.BlogImage image : item.images) {
            if (image.small != null) thumbUrls.add(image.small);
            if (image.large != null) imageUrls.add(image.large);
        }
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getTwitID() { return twitID; }
    public void setTwitID(String twitID) { this.twitID = twitID; }
    public void setAgencyID(String agencyID) { this.agencyID = agencyID; }
    public void setSiteID(String siteID) { this.siteID = siteID; }
    public void setCustodyStatus(String custodyStatus) { this.custodyStatus = custodyStatus; }
    public void setInmateID(String inmateID) { this.inmateID = inmateID; }
    public void setBlogId(String blogId) { this.blogId = blogId; }
    public void setExtraBGColor(String extraBGColor) { this.extraBGColor = extraBGColor; }
    public void setExtraTextColor(String extraTextColor) { this.extraTextColor = extraTextColor; }
    public String getJobTitle() { return jobTitle; }
    public void setJobTitle(String jobTitle) { this.jobTitle = jobTitle; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getFaxNumber() { return faxNumber; }
    public void setFaxNumber(String faxNumber) { this.faxNumber = faxNumber; }
    public int getContactType() { return contactType; }
    public void setContactType(int contactType) { this.contactType = contactType; }
    public FeatureObject getFeature() { return feature; }
    public void setFeature(FeatureObject feature) { this.feature = feature; }

    /** Null until a time is set. */
    public Calendar getDate() { return date; }

    /** @param isMillis whether {@code time} is in milliseconds rather than seconds */
    public void setTimebyEpoch(long time, boolean isMillis) {
        // Each call makes a fresh Calendar in the default time zone, so a Calendar returned
        // earlier by getDate keeps its old time. For example, 1700000000 with isMillis false
        // becomes 1700000000000 ms.
        date = Calendar.getInstance();
        date.setTimeInMillis(isMillis ? time : time * 1000L);
    }

    /**
     * Returns the live Vector, not a copy, so changes made through it show in the item.
     */
    public Vector<String> getImageUrls() { return imageUrls; }
    public void addImageUrl(String url) { imageUrls.add(url); }
    public Vector<String> getThumbUrls() { return thumbUrls; }
    public void addThumbUrl(String url) { thumbUrls.add(url); }

    /**
     * Independent of the buttons list. It is false by default even when buttons have been added.
     */
    public boolean hasButton() { return showButton; }
    public void setShowButton(boolean showButton) { this.showButton = showButton; }
    public Vector<ButtonObject> getButtons() { return buttons; }
    public void addButton(ButtonObject button) { buttons.add(button); }

    /** Translated titles and contents keyed by FRE, ITA, SPA. */
    public HashMap<String, String> getLang_title() { return lang_title; }
    /**
     * Stores the given map by reference, so later changes to it by the caller show here.
     */
    public void setLang_title(HashMap<String, String> lang_title) { this.lang_title = lang_title; }
    public HashMap<String, String> getLang_content() { return lang_content; }
    public void setLang_content(HashMap<String, String> lang_content) { this.lang_content = lang_content; }
}
