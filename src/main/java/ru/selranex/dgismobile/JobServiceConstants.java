/*
 * Defines four job id constants with distinct values from 1 to 4, one for each kind of job.
 */
package ru.selranex.dgismobile;

public class JobServiceConstants {
  public static final int JOBSERVICE_UPDATER_ANY_NETWORK_JOB_ID = 1;
  public static final int JOBSERVICE_UPDATER_UNMETERED_NETWORK_JOB_ID = 2;
  public static final int JOBSERVICE_UPDATER_PONG_JOB_ID = 3;
  public static final int JOBSERVICE_ALT_PUSH_JOB_ID = 4;
}
