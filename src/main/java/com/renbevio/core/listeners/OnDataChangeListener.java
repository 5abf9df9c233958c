package com.renbevio.core.listeners;

/**
 * Listener notified when some data or property changes
 */
public interface OnDataChangeListener {

        /**
         * The flag tells the listener whether to refresh.
         */
        public void onDataChanged(boolean refresh);
            
        
}
