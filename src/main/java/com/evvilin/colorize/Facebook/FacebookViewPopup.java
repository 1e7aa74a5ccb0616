/*
 * Same screen as FacebookView under its own class, picked by showNotification's popup preference.
 */
package com.evvilin.colorize.Facebook;

public class FacebookViewPopup extends FacebookView {
}
