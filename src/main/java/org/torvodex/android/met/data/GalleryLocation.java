/*
 * Holds eight optional text fields describing where an item is shown, and carries them between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor must handle
 * the fields in the same order, because a Parcel stores strings by position, not by name. The
 * static CREATOR passes incoming parcels to GalleryLocationCreator, which calls that constructor.
 */
package org.torvodex.android.met.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class GalleryLocation implements Parcelable {
    private String gallery;
    private String department;
    private String galleryDepartmentTitle;
    private String floor;
    private String galleryName;
    private String galleryNumber;
    private String location;
    private String locationId;


    public void setGallery(String gallery) {
        this.gallery = gallery;
    }

    public String getGallery() {
        return gallery;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDepartment() {
        return department;
    }

    public void setGalleryDepartmentTitle(String galleryDepartmentTitle) {
        this.galleryDepartmentTitle = galleryDepartmentTitle;
    }

    public String getGalleryDepartmentTitle() {
        return galleryDepartmentTitle;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getFloor() {
        return floor;
    }

    public void setGalleryName(String galleryName) {
        this.galleryName = galleryName;
    }

    public String getGalleryName() {
        return galleryName;
    }

    public void setGalleryNumber(String galleryNumber) {
        this.galleryNumber = galleryNumber;
    }

    public String getGalleryNumber() {
        return galleryNumber;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationId() {
        return locationId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: the Parcel constructor reads each string back at the same
        // position, so adding or moving a field means changing both together.
        dest.writeString(gallery);
        dest.writeString(department);
        dest.writeString(galleryDepartmentTitle);
        dest.writeString(floor);
        dest.writeString(galleryName);
        dest.writeString(galleryNumber);
        dest.writeString(location);
        dest.writeString(locationId);
        initialCreator();
    }

    public GalleryLocation() {
    }
    /**
     * Reads the eight strings in exactly the order writeToParcel wrote them; a field written as
     * null comes back as null.
     */
    private GalleryLocation(Parcel inParcel) {
        gallery = inParcel.readString();
        department = inParcel.readString();
        galleryDepartmentTitle = inParcel.readString();
        floor = inParcel.readString();
        galleryName = inParcel.readString();
        galleryNumber = inParcel.readString();
        location = inParcel.readString();
        locationId = inParcel.readString();
    }

    public boolean hasDetails() {
        // TextUtils.isEmpty treats null and "" alike, so this is true only when both floor and
        // department title hold text; floor "2" with title "" yields false.
        return !TextUtils.isEmpty(getFloor())
                && !TextUtils.isEmpty(getGalleryDepartmentTitle());
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * Android finds this public static field by name when it unparcels; it is assigned once when
     * the class loads.
     */
    public static final Creator<GalleryLocation> CREATOR = new GalleryLocationCreator();

    /**
     * Sets the CREATOR field through reflection if it is still null.
     */
    public static void initialCreator() {
        if (CREATOR == null) {
            // Any Throwable from the reflective lookup or assignment is discarded, so callers such
            // as writeToParcel get no exception from here.
            try {
                Class<?> myClass = Class.forName(GalleryLocation.class.getName());
                Field creator = myClass.getField("CREATOR");
                creator.setAccessible(true);
                creator.set(null, new GalleryLocationCreator());
            } catch (Throwable t){}
        }
    }

    static class GalleryLocationCreator implements Creator<GalleryLocation> {
        public GalleryLocation createFromParcel(Parcel source) {
            // Delegates to the private constructor, which consumes the next eight strings from
            // source.
            return new GalleryLocation(source);
        }

        public GalleryLocation[] newArray(int size) {
            // The returned array has the requested length and every slot starts null.
            return new GalleryLocation[size];
        }
    }
}
