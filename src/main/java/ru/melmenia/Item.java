/*
 * Holds the display data for one currency row: code, rate and difference texts, an arrow flag with
 * its up/down text, header, subheader and an icon bitmap. Every field except code is
 * package-visible, so other classes in the package can read these fields directly or through the
 * getters and setters, which touch the same fields.
 */
package ru.melmenia;

import android.graphics.Bitmap;

class Item {
	private String code;
	String corrency, difference, upDown, header, subHeader;
	/**
	 * This is a boxed Boolean, so it can be null as well as true or false, and unboxing a null
	 * throws NullPointerException.
	 */
	Boolean arrow;
	Bitmap bmp;

	Item(String code, String corrency, String difference_, Boolean arrow_, String upDown_,
		 String header_, String subHeader_, Bitmap bmp_) {
		this.code = code;
		this.corrency = corrency;
		this.difference = difference_;
		this.arrow = arrow_;
		this.upDown = upDown_;
		this.header = header_;
		this.subHeader = subHeader_;
		this.bmp = bmp_;
	}

	public String getCode() {return code;}
	public void setCode(String code) {this.code = code;}

	public String getCorrency() {return corrency;}
	public void setCorrency(String cor) {this.corrency = cor;}

	public String getDifference() {return difference;}
	public void setDifference(String dif) {this.difference = dif;}

	public void setArrow(Boolean arrow) {this.arrow = arrow;}
	public Boolean getArrow() { return arrow;}

	public String getUpDown() {return upDown;}
	public void setUpDown(String upDown) {this.upDown = upDown;}

	public String getHeader() { return header;}
	public void setHeader(String header) { this.header = header;}

	public String getSubHeader() {return subHeader;}
	public void setSubHeader(String subHeader) { this.subHeader = subHeader;}

	public Bitmap getBitmap() {return bmp;}
	public void setBitmap(Bitmap bmp_) {this.bmp = bmp_;}
}
