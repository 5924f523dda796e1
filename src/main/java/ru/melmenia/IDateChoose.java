/*
 * Receives a date picked in DateChoose, with the month counted from 1.
 */
package ru.melmenia;

interface IDateChoose {

    void OnDataChange(int day, int month, int year);
}
