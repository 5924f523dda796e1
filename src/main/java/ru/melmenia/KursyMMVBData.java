/*
 * Holds one quote as four strings: date, time, value and change. The setters replace these fields
 * in place.
 */
package ru.melmenia;

public class KursyMMVBData {

    private String mValue;
    private String mTime;
    private String mChange;
    private String mDate;

    /**
     * All four parameters are Strings, so swapping date with time, or value with change, compiles
     * without error.
     */
    KursyMMVBData(String date, String time, String value, String change) {
        mDate = date;
        mTime = time;
        mValue = value;
        mChange = change;
    }

    public String getDate() {return mDate;}
    public void setDate(String date) {mDate = date;}

    public String getTime() {
        return mTime;
    }
    public void setTime(String time) {
        mTime = time;
    }

    public String getValue() {
        return mValue;
    }
    public void setValue(String value) {
        mValue = value;
    }

    public String getChange() {
        return mChange;
    }
    public void setChange(String change) {
        mChange = change;
    }
}
