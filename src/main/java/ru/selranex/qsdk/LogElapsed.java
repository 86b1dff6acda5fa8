package ru.selranex.qsdk;

import ru.selranex.logging.Log;

/**
 * Логгер времени выполнения задачи
 *
 * Начало отсчета времени начинается в конструкторе
 * <code>
 * LogElapsed logElapsed = new LogElapsed("updateLocation");
 * // some code
 *
 * // логирование с именем фазы выполнения
 * logElapsed.endPhase("makePoint"); // 2GIS[Performance] updateLocation::makePoint 60 ms
 * // some code
 * logElapsed.endPhase("switchThread");
 *
 * // финальное логгирование
 * logElapsed.end(); // 2GIS[Performance] updateLocation xxx ms
 * </code>
 */
public class LogElapsed {
    /**
     * Elapsed time is measured from construction; end() and endPhase() never reset it, so each
     * phase reports the total time since start, not the time since the previous phase.
     */
    private static final String TAG = "2GIS";
    private String text;
    private long startTimeNano = 0;

    public LogElapsed(String text) {
        this.text = text;
        startTimeNano = System.nanoTime();
    }

    public void end() {
        Log.d(TAG, "[Performance] " + text + " " + msPassed() + " ms");
    }

    public void endPhase(String phase) {
        Log.d(TAG, "[Performance] " + text + "::" + phase + " "  + msPassed() + " ms");
    }

    public long msPassed() {
        long currentTimeNano = System.nanoTime();
        long diffNano = currentTimeNano - startTimeNano;
        // Adds half a millisecond before integer division to round to the nearest millisecond,
        // e.g. 1_499_999 ns gives 1 ms and 1_500_000 ns gives 2 ms.
        long elapsedMillis = (diffNano + 500_000) / 1000_000;
        return elapsedMillis;
    }
}
