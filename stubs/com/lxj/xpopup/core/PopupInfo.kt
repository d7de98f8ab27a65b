/* Stand-in for XPopup's PopupInfo (com.lxj.xpopup, not served): the switches a popup is shown with. */
package com.lxj.xpopup.core

class PopupInfo {
    var isDismissOnBackPressed = true
    var isDismissOnTouchOutside = true
    var autoOpenSoftInput = false
}
