package ru.selranex.dgismobile;

/**
 * Separate receiver class reusing all the behaviour of NotificationReceiver.
 */
public class NotificationReceiverUpdateService extends NotificationReceiver {
    // Currently all the implementation is inside parent class.
}
