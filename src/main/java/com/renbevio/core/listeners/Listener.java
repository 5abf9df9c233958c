package com.renbevio.core.listeners;

/**
 * Declares no methods, so any object can be passed to ScheduleController.setListener.
 */
public interface Listener {

        /*
         * Marker interface for listeners set on a schedule controller
         */
        
}
