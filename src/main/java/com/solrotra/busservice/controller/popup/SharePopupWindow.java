/*
 * Empty PopupWindow subclass with no behaviour of its own.
 */
package com.solrotra.busservice.controller.popup;

import android.widget.PopupWindow;

public class SharePopupWindow extends PopupWindow {

}
