/*
 * Callback contract for objects that are notified when a call is hung up.
 */
package org.oblevel.telua.ui;

public interface SipdroidListener {

    public void onHangup();
        
}
