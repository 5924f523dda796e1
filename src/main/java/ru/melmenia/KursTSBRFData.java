/*
 * Holds one currency record as plain strings: numeric code, letter code, rate value, nominal and
 * name. Value and nominal stay as text, so any arithmetic needs the caller to parse them.
 */
package ru.melmenia;

public class KursTSBRFData {

    private String mCharCode;
    private String mValue;
    private String mNominal;
    private String mName;
    private String mCode;

    /**
     * The argument order is code, charCode, value, nominal, name, which differs from the field
     * order. All five are Strings, so swapping two arguments still compiles.
     */
    KursTSBRFData(String code, String charCode, String value, String nominal, String name) {
        mCode = code;
        mCharCode = charCode;
        mValue = value;
        mNominal = nominal;
        mName = name;
    }

    public String getCharCode() {
        return mCharCode;
    }

    public void setCharCode(String charCode) {
        mCharCode = charCode;
    }


    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }


    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public String getNominal() {
        return mNominal;
    }

    public void setNominal(String nominal) {
        mNominal = nominal;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
