/*
 * Callback for an icon that has been tapped.
 */
package com.bralerex.view;

public interface IconClicklistener {
		void iconClicked(Icon icon);
}
