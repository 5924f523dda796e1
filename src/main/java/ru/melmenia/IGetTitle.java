package ru.melmenia;

/**
 * Supplies the tab text; IUpdateTitle is what triggers a refresh of it.
 */
interface IGetTitle {

    /**
     * Интерфейс, который необходим для связи с адаптером. В итоге заголовок вкладки будет динамическим
     */

    String getTitle();
}
