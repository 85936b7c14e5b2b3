/*
 * Mutable user record; the constructor's resetClass call leaves user_id -1 and all three strings
 * "" rather than null.
 */
package com.valletia.ramzanbazar.model;

public class ClassUserDetails {

    public int user_id = -1;
    public String Department_ID = null;
    public String Department_Name = null;
    public String Bazar_List = null;

    public ClassUserDetails(){
        resetClass();
    }

    public void resetClass(){
        user_id = -1;
        Department_ID = "";
        Department_Name = "";
        Bazar_List = "";
    }

}
