/*
 * Mutable record of one saved entry's metadata, optional picture bytes and a list of
 * ClassCommodity items; the constructor resets the scalar fields, then creates an empty list.
 */
package com.valletia.ramzanbazar.model;

import java.util.ArrayList;

public class ClassSavedCommodity {

    public int saved_id = -1;
    public String saved_location = null;
    public String saved_imei = null;
    public String saved_datetime = null;
    public String saved_bazar = null;
    public String saved_activty_type = null;
    public String saved_is_operational = null;
    public String saved_pictures_path = null;
    public byte[] saved_picture = null;

    public ArrayList<ClassCommodity> arrayList = null;

    public ClassSavedCommodity(){
        resetClass();
        arrayList = new ArrayList<>();
    }

    /**
     * Clears only the scalar fields and the picture; arrayList and its items are kept, so a full
     * reset also needs the list cleared.
     */
    public void resetClass(){
        saved_id = -1;
        saved_location = "";
        saved_imei = "";
        saved_datetime = "";
        saved_bazar = "";
        saved_activty_type = "";
        saved_is_operational = "";
        saved_pictures_path = "";
        saved_picture = null;
    }

}
