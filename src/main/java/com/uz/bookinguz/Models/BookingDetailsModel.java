package com.uz.bookinguz.Models;

import java.io.Serializable;

/**
 * A station: its code, names and regions in three languages, encoded names, rate and deleted
 * flag. Serializable so a station can be passed whole. Every field is a String, boolean or int, so
 * the whole object serializes with no extra types.
 */
public class BookingDetailsModel implements Serializable {
    private String ukrainianName;
    private String russianName;
    private String englishName;
    private String ukrainianRegion;
    private String russianRegion;
    private String englishRegion;
    private String ukrainianEncodedName;
    private String russianEncodedName;
    private String code;
    /**
     * deleted starts false and rate starts at 0 until the setters are called.
     */
    private boolean deleted;
    private int rate;

    public String getUkrainianName() {
        return ukrainianName;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setUkrainianName(String ukrainianName) {
        this.ukrainianName = ukrainianName;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getRussianName() {
        return russianName;
    }

    public void setRussianName(String russianName) {
        this.russianName = russianName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getRate() {
        return rate;
    }

    public void setUkrainianEncodedName(String ukrainianEncodedName) {
        this.ukrainianEncodedName = ukrainianEncodedName;
    }

    public String getUkrainianEncodedName() {
        return ukrainianEncodedName;
    }

    public void setRussianEncodedName(String russianEncodedName) {
        this.russianEncodedName = russianEncodedName;
    }

    public String getRussianEncodedName() {
        return russianEncodedName;
    }

    public void setEnglishRegion(String englishRegion) {
        this.englishRegion = englishRegion;
    }

    public void setRussianRegion(String russianRegion) {
        this.russianRegion = russianRegion;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getEnglishRegion() {
        return englishRegion;
    }

    public void setUkrainianRegion(String ukrainianRegion) {
        this.ukrainianRegion = ukrainianRegion;
    }

    public String getRussianRegion() {
        return russianRegion;
    }

    public String getUkrainianRegion() {
        return ukrainianRegion;
    }
}
