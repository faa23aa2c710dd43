/*
 * Saved place record that Gson maps to and from JSON using the key in each SerializedName, which
 * here matches the field name.
 */
package com.eltanor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Saved_place_model {

    /**
     * Expose is on all three fields, so they stay mapped if Gson skips fields without it; a new
     * field needs both annotations.
     */
    @SerializedName("save_place_name")
    @Expose
    String save_place_name;
    @SerializedName("save_place_id")
    @Expose
    String save_place_id;
    @SerializedName("saveplace_address")
    @Expose
    String saveplace_address;

    public String getSave_place_id() {
        return save_place_id;
    }

    public void setSave_place_id(String save_place_id) {
        this.save_place_id = save_place_id;
    }

    public String getSave_place_name() {
        return save_place_name;
    }

    public void setSave_place_name(String save_place_name) {
        this.save_place_name = save_place_name;
    }

    public String getSaveplace_address() {
        return saveplace_address;
    }

    public void setSaveplace_address(String saveplace_address) {
        this.saveplace_address = saveplace_address;
    }
}
