/*
 * Holds the two action strings TimerScreen puts on intents to BrokenScreenService, one to start it
 * and one to stop it.
 */
package com.pelrario.timebombprank.config;

public class ServiceActions {
    public static String startForegroundAction = "com.pelrario.timebomb.service.action.startforeground";
    public static String stopForegroundAction = "com.pelrario.timebomb.service.action.stopforeground";
}
