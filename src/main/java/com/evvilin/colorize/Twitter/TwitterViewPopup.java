/*
 * Same tweet detail activity, launched by the widget in popup mode.
 */
package com.evvilin.colorize.Twitter;

public class TwitterViewPopup extends TwitterView{
	
}
