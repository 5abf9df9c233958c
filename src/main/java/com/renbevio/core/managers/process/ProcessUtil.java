/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.renbevio.core.managers.process;

class ProcessUtil {	
		    
	
}
