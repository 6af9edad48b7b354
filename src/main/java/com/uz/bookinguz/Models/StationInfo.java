/*
 * Station fields with plain accessors. Only code and name have setters here, so on a new instance
 * city, region and timezone read null and active reads false.
 */
package com.uz.bookinguz.Models;

public class StationInfo {

    private String code;
    private String name;
    private String city;
    private String region;
    private boolean active;
    private String timezone;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public boolean isActive() {
        return active;
    }

    public String getTimezone() {
        return timezone;
    }
}
