/*
 * Describes the start and end of a segment, each with a code and a name. Values are set and read
 * through plain accessors with no checks, and all four are null until set.
 */
package com.uz.bookinguz.Models;

public class RouteSegment {

    private String startCode;
    private String endCode;
    private String startName;
    private String endName;

    public String getStartCode() {
        return startCode;
    }

    public void setStartCode(String startCode) {
        this.startCode = startCode;
    }

    public String getEndCode() {
        return endCode;
    }

    public void setEndCode(String endCode) {
        this.endCode = endCode;
    }

    public String getStartName() {
        return startName;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public String getEndName() {
        return endName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }
}
