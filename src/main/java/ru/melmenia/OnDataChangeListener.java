package ru.melmenia;

interface OnDataChangeListener
{
	/**
	 * Single-method callback; the four values are passed through unchecked.
	 */
	void OnDataChange(int corrency, int count, int widthID, boolean is_tch);
}
