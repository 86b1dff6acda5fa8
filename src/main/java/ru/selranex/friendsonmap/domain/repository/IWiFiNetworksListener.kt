package ru.selranex.friendsonmap.domain.repository

import ru.selranex.friendsonmap.domain.entity.WifiScanResult

/**
 * Интерфейс для получения обновлений WiFi сетей
 */
interface IWiFiNetworksListener {
    /**
     * Стартует слушатель получения информации о сетях
     * @param interval интервал сканирования сетей в миллисекундах
     * @param callback колбэк для вызова с результатами сканирования
     */
    fun start(interval: Long, callback: (WifiScanResult) -> Unit)

    /**
     * Останавливает слушатель
     */
    fun stop()
}
