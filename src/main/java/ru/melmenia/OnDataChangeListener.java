/*
 * Callback receiving a day, month and year plus a begin flag.
 */
package ru.melmenia;

interface OnDataChangeListener
{
	void OnDataChange(int day, int months, int year, boolean begin);
}
