/*
 * Mutable holder for one commodity's ids, text values and an optional Android View; the
 * constructor runs resetClass, so strings start as "" rather than the declared null.
 */
package com.valletia.ramzanbazar.model;

import android.view.View;

public class ClassCommodity {

    public int c_id = -1;
    public int commodity_id = -1;
    public int commodity_saved_id = -1;
    public String commodity_name = null;
    public String commodity_price = null;
    public String commodity_quality = null;
    public String commodity_is_weights = null;
    public String commodity_total_selling_quantity = null;

    public View commodity_view = null;

    public ClassCommodity(){
        resetClass();
    }

    public void resetClass(){
        c_id = -1;
        commodity_id = -1;
        commodity_saved_id = -1;
        commodity_name = "";
        commodity_price = "";
        commodity_quality = "";
        commodity_is_weights = "";
        commodity_total_selling_quantity = "";

        // Clearing the View here means a reset object no longer refers to any widget.
        commodity_view = null;
    }
}
