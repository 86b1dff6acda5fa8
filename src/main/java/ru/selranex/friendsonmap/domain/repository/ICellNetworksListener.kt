package ru.selranex.friendsonmap.domain.repository

import ru.selranex.friendsonmap.domain.entity.CellScanResult

/**
 * Интерфейс для получения обновлений сотовых сетей
 */
interface ICellNetworksListener {
    /**
     * Стартует слушатель получения информации о сетях
     * @param interval интервал сканирования сетей в миллисекундах
     * @param callback колбэк для вызова с результатами сканирования
     */
    fun start(interval: Long, callback: (CellScanResult) -> Unit)

    /**
     * Останавливает слушатель
     */
    fun stop()
}
