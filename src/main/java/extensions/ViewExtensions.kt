/*
 * hide() sets GONE, so the view also stops taking layout space.
 */
package extensions

import android.view.View

fun View.hide() {
    visibility = View.GONE
}
