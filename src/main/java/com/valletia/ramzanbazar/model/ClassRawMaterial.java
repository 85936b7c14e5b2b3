/*
 * Mutable raw-material record; the constructor runs resetClass, so a new object has rm_id -1 and
 * every string "" rather than the declared null.
 */
package com.valletia.ramzanbazar.model;

public class ClassRawMaterial {
    public int rm_id = -1;
    public String ItemID = null;
    public String item_Type = null;
    public String item_Name = null;
    public String item_Unit = null;
    public String item_Price = null;
    public String item_Qualtity = null;

    public ClassRawMaterial(){
        resetClass();
    }

    public void resetClass(){
        rm_id = -1;
        ItemID = "";
        item_Type = "";
        item_Name = "";
        item_Unit = "";
        item_Price = "";
        item_Qualtity = "";
    }
}
