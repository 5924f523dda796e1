package ru.melmenia;

/**
 * KursyValut implements this by asking the pager adapter to refresh titles, and does nothing while
 * there is no adapter.
 */
interface IUpdateTitle {

    /**
     * Интерфейс, который необходим для связи с адаптером.
     */

    void updateTitle();
}
