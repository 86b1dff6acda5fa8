/*
 * Abstract base type declared with no members or behavior.
 */
package ru.selranex.statistic;

public abstract class StatisticBase {
}
