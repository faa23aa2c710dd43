/*
 * Plain holder for one country entry, every value a string, including the id and ISD code, so no
 * numeric checks are made. Each field has a setter, and all but country_code have a getter, so the
 * code is stored but not read back through this class.
 */
package com.eltanor.model;

/**
 * One country of the country list: id, codes, name and flag image url.
 */
public class CountryModel {

    String id;
    String country_code;
    String country_isd_code;
    String country_name;
    String flag_logo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getCountry_isd_code() {
        return country_isd_code;
    }

    public void setCountry_isd_code(String country_isd_code) {
        this.country_isd_code = country_isd_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getFlag_logo() {
        return flag_logo;
    }

    public void setFlag_logo(String flag_logo) {
        this.flag_logo = flag_logo;
    }
}
