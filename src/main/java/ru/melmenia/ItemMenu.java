/*
 * Holds one drawer menu entry, a title and an icon bitmap. KursyValut builds its list of these for
 * MyAdapterMenu.
 */
package ru.melmenia;

import android.graphics.Bitmap;

class ItemMenu {
	String header;
	Bitmap bmp;

	ItemMenu(String header_, Bitmap bmp_) {
		this.header = header_;
		this.bmp = bmp_;
	}

	public String getHeader() { return header;}
	public void setHeader(String header) { this.header = header;}

	public Bitmap getBitmap() {return bmp;}
	public void setBitmap(Bitmap bmp_) {this.bmp = bmp_;}
}
